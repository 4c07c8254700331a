/*
 * Drives the customer home's navigation drawer. The host activity is captured as a
 * MenuDrawerListener in onAttach, and each of the ten drawer entries is wired to this fragment,
 * which forwards the click to the matching listener method. The customer's name may arrive before
 * the view exists, so it is held in a field and applied once the view is inflated. The avatar URL
 * comes from the CUSTOMER_SETTING preferences and is reloaded on every resume, with a placeholder
 * used when there is no link or the load fails.
 */
package au.jallemex.customer.fragment.mybooking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.interfaces.MenuDrawerListener;

import com.squareup.picasso.Picasso;

/**
 * The customer home's drawer: the customer's name and avatar, and one entry per screen, each handed
 * to the hosting MenuDrawerListener.
 */
public class MyBookingDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when the attaching context does not implement MenuDrawerListener; clicks are then
     * ignored rather than failing.
     */
    private MenuDrawerListener listener;
    private TextView tv_user_name;
    private ImageView iv_avatar;
    /**
     * Holds the name until tv_user_name exists. setUserName maps null to "", so this is never
     * null.
     */
    private String userName = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without the interface gets no exception here; it just gets no callbacks.
        if (context instanceof MenuDrawerListener) {
            listener = (MenuDrawerListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_my_booking_drawer, container, false);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        // Every id here must exist in the layout, because a missing one makes findViewById return
        // null and setOnClickListener throws. A new entry also needs a branch in onClick and a
        // MenuDrawerListener method.
        int[] entries = {R.id.tv_drawer_make_booking, R.id.tv_drawer_my_bookings, R.id.tv_drawer_payment, R.id.tv_drawer_chat,
                R.id.tv_drawer_notifications, R.id.tv_drawer_promotions, R.id.tv_drawer_profile, R.id.tv_drawer_invite_friends,
                R.id.tv_drawer_support, R.id.tv_drawer_log_out};
        for (int entry : entries) {
            view.findViewById(entry).setOnClickListener(this);
        }
        // Applies any name that setUserName stored before the view was created.
        tv_user_name.setText(userName);
        return view;
    }

    /** The avatar is shown again each time the home comes back, e.g. after it was changed. */
    @Override
    public void onResume() {
        super.onResume();
        setUserImage();
    }

    /** The name is kept until the view exists, since the host sets it before the drawer is drawn. */
    public void setUserName(String name) {
        userName = name == null ? "" : name;
        if (tv_user_name != null) {
            tv_user_name.setText(userName);
        }
    }

    /** The avatar the customer's settings hold, or the placeholder. */
    public void setUserImage() {
        // Before onCreateView, or after the fragment has left its context, there is nothing to
        // draw into or no preferences to read.
        if (iv_avatar == null || getContext() == null) {
            return;
        }
        String avatar = getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("customer_avatar", "");
        String link = Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, avatar);
        // A null link from Utils.getLink sets the placeholder directly, without a network request.
        if (link == null) {
            iv_avatar.setImageResource(R.drawable.profile_avatar_placeholder);
        } else {
            // Picasso shows the placeholder while loading and again if loading fails.
            Picasso.get().load(link).placeholder(R.drawable.profile_avatar_placeholder).error(R.drawable.profile_avatar_placeholder).into(iv_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The ids map one-to-one onto listener methods, and no entry calls
        // onLogOutClickWithoutRestart.
        int id = v.getId();
        if (id == R.id.tv_drawer_make_booking) {
            listener.onMakeBookingClick();
        } else if (id == R.id.tv_drawer_my_bookings) {
            listener.onMyBookingClick();
        } else if (id == R.id.tv_drawer_payment) {
            listener.onPaymentClick();
        } else if (id == R.id.tv_drawer_chat) {
            listener.onChatClick();
        } else if (id == R.id.tv_drawer_notifications) {
            listener.onNotificationClick();
        } else if (id == R.id.tv_drawer_promotions) {
            listener.onPromotionClick();
        } else if (id == R.id.tv_drawer_profile) {
            listener.onProfileClick();
        } else if (id == R.id.tv_drawer_invite_friends) {
            listener.onInviteFriendsClick();
        } else if (id == R.id.tv_drawer_support) {
            listener.onSupportAndFeedbackClick();
        } else if (id == R.id.tv_drawer_log_out) {
            listener.onLogOutClick();
        }
    }
}
