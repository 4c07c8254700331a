package au.jallemex.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.interfaces.DialogAction;

/**
 * One-button message: the argument "type" is its title and "message" its text (callers may set the
 * arguments just after show(); they are read when the view is made). OK closes it, and after a
 * successful payment (isPayInvoice) or a sent receipt (isSendEmail) also the screen that showed it
 * (through its okLister when it is a DialogAction).
 */
public class General_dialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.general_dialog, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.Title);
        TextView message = view.findViewById(R.id.subTitle);
        String type = args.getString("type");
        if (type != null && !type.isEmpty()) {
            title.setText(type);
            title.setVisibility(View.VISIBLE);
        }
        message.setText(args.getString("message"));
        final boolean closeScreen = args.getBoolean("isSuccess") && (args.getBoolean("isPayInvoice") || args.getBoolean("isSendEmail"));
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeScreen && getActivity() instanceof DialogAction) {
                    ((DialogAction) getActivity()).okLister();
                } else if (closeScreen && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
