/*
 * Builds one AlertDialog view with two spinners and a comment field. The service spinner is filled
 * at once from the services field, while the type spinner is filled by loadTags once a background
 * fetch of the customer's tags returns. Both spinners put a hint at position 0, so a real choice
 * at position p maps to index p - 1 of services or tags, and Save refuses position 0 in either.
 * tags is shared between the fetch, which replaces its contents on the main thread, and Save,
 * which reads it.
 */
package au.jallemex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ImageTag;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the details of a customer's photo: the service it belongs to (one of the given
 * services), its image type (the company's image tags) and a comment. Save hands them to the
 * callback; it needs a service and a type. "from" names the screen that asks (make_booking,
 * booking or complaint).
 */
public class PhotoDetailsDialog extends DialogFragment {

    /** The details the customer saved. */
    public interface SaveImageDetailsCallBack {
        void onSave(ImageRequestObjectBookingDetails imageRequestObject);
    }

    /**
     * Held by reference from newInstance, not in arguments; a re-created dialog starts with an
     * empty list.
     */
    private ArrayList<BookingService> services = new ArrayList<>();
    private SaveImageDetailsCallBack callBack;
    /**
     * Index i here is spinner position i + 1; the list is cleared and refilled when the fetch
     * result arrives.
     */
    private final ArrayList<ImageTag> tags = new ArrayList<>();

    public static PhotoDetailsDialog newInstance(String from, ArrayList<BookingService> services, SaveImageDetailsCallBack callBack) {
        PhotoDetailsDialog dialog = new PhotoDetailsDialog();
        dialog.services = services;
        dialog.callBack = callBack;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_photo_details, null);
        final Spinner sp_service = view.findViewById(R.id.sp_service);
        final Spinner sp_image_type = view.findViewById(R.id.sp_image_type);
        final EditText ed_comment = view.findViewById(R.id.ed_comment);
        final TextView tv_error = view.findViewById(R.id.tv_error);
        final ProgressBar pb_loading = view.findViewById(R.id.pb_loading);

        ArrayList<String> serviceNames = new ArrayList<>();
        // Position 0 is the hint, so the service at position p is services[p - 1].
        serviceNames.add(getString(R.string.select_service_hint));
        for (BookingService service : services) {
            serviceNames.add(service.getService_name());
        }
        sp_service.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.simple_spinner_item, serviceNames));
        // with one service there is nothing to choose
        if (services.size() == 1) {
            sp_service.setSelection(1);
        }
        // Until the fetch returns, the type spinner has no adapter, so its selected position is
        // INVALID_POSITION (-1) and Save shows the error.
        loadTags(sp_image_type, pb_loading);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int service = sp_service.getSelectedItemPosition();
                int tag = sp_image_type.getSelectedItemPosition();
                // Both choices are required. Example: service position 2 and type position 1 save
                // services[1] and tags[0].
                if (service <= 0 || tag <= 0) {
                    tv_error.setVisibility(View.VISIBLE);
                    return;
                }
                ImageRequestObjectBookingDetails details = new ImageRequestObjectBookingDetails();
                details.setService(String.valueOf(services.get(service - 1).getServiceID()));
                details.setServiceName(services.get(service - 1).getService_name());
                // The id sent is the tag's actual image tag id, and its name is kept alongside for
                // display.
                details.setImageType(String.valueOf(tags.get(tag - 1).getActualImageTagId()));
                details.setImageTypeName(tags.get(tag - 1).getIamgeTagName());
                details.setComment(ed_comment.getText().toString());
                // The dialog closes after Save whether or not a callback was set.
                if (callBack != null) {
                    callBack.onSave(details);
                }
                dismissAllowingStateLoss();
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    /** The customer's image tags, from the server, as the type choices. */
    private void loadTags(final Spinner sp_image_type, final ProgressBar pb_loading) {
        // The token and customer id come from the CUSTOMER_SETTING preferences; missing values
        // give an empty token and id 0.
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        pb_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageTag> result = RequestWrapper.saveImageTagsCustomer(access_token, customer_id, true);
                // If the fragment has left its activity by the time the fetch returns, the result
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_loading.setVisibility(View.GONE);
                        tags.clear();
                        // A null result leaves only the hint, so no type can be chosen and Save
                        // keeps showing the error.
                        if (result != null) {
                            tags.addAll(result);
                        }
                        ArrayList<String> names = new ArrayList<>();
                        names.add(getString(R.string.select_image_type_hint));
                        for (ImageTag tag : tags) {
                            names.add(tag.getIamgeTagName());
                        }
                        sp_image_type.setAdapter(new ArrayAdapter<>(sp_image_type.getContext(), R.layout.simple_spinner_item, names));
                    }
                });
            }
        }).start();
    }
}
