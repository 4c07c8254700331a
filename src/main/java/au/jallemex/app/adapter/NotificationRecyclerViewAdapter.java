/*
 * Binds cached notification records into list rows and turns a tap on a row into navigation to the
 * matching booking, invoice, estimate, complaint or contractor screen. onBindViewHolder styles
 * each row by its accepted and read flags, rewrites the server's HTML text into tags that
 * Html.fromHtml accepts, and shows how old the notification is. It then installs a click listener
 * that branches on the item type and then on the title. When the target record is not in the local
 * store, the open helpers disable the row, fetch the record on a plain thread, save the bookings
 * returned and post back to the main looper, where they read the store again and navigate. Most
 * paths then report the notification as read through the NotificationActivity held in
 * MainApplication.sLastActivity, and only when the device is online.
 */
package au.jallemex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.NotificationUtils;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.ComplaintsActivity;
import au.jallemex.app.activity.ContractorMessagesActivity;
import au.jallemex.app.activity.DiscussionBookingActivity;
import au.jallemex.app.activity.EstimatesDetailesActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.JobRequestRepeatedBookingsActivity;
import au.jallemex.app.activity.NotificationActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllNotification;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.dialog.dashboard.PreviousDayJobAlarmDialog;
import au.jallemex.app.service.fcm.MyFirebaseMessagingService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every holder this adapter creates is a DetailsViewHolder, which is why onBindViewHolder can cast
 * the holder it is given without a check.
 */
public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host screen. It is used to finish the screen on an agreement-change tap and to get the
     * fragment manager for the attendance dialog. Every other navigation, message and read report
     * goes through MainApplication.sLastActivity instead.
     */
    private final NotificationActivity activity;
    /**
     * The caller's list is kept as given rather than copied, so adapter positions index straight
     * into it, and changes made to it appear only after the caller notifies the adapter.
     */
    private final List<AllNotification> objects;

    public NotificationRecyclerViewAdapter(List<AllNotification> objects, NotificationActivity activity) {
        this.activity = activity;
        this.objects = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so that the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new DetailsViewHolder(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "ResourceType"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewTypeDetail, int position) {

        final DetailsViewHolder holder = (DetailsViewHolder) viewTypeDetail;
        // A null entry skips the whole bind, so the holder keeps the text, styling and listener
        // from whatever was bound to it before.
        final AllNotification notification = objects.get(position);
        if (notification != null) {
            try {


                // Rows take one of three looks. Accepted rows show the dimmed overlay on a white
                // background with the regular date font. Read rows get a white background with the
                // regular font. Unread rows get a light blue background with the bold date font.
                // The accepted flag is checked first, so an accepted row looks the same whether or
                // not it is read.
                if (notification.isIs_accepted()) {
                    holder.ll_dimmed_background.setVisibility(View.VISIBLE);
                    holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                    // The typeface is loaded from the last shown activity's assets on every bind,
                    // so sLastActivity must be set while the list is bound.
                    Typeface font = Typeface.createFromAsset(MainApplication.sLastActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    holder.tvDate.setTypeface(font);
                } else{
                    if (notification.isRead()) {

                        holder.ll_dimmed_background.setVisibility(View.GONE);
                        holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                        Typeface font = Typeface.createFromAsset(MainApplication.sLastActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        holder.tvDate.setTypeface(font);
                    } else {
                        holder.ll_dimmed_background.setVisibility(View.GONE);
                        holder.slAcceptDecline.setBackgroundResource(R.color.color_light_blue_2);
                        Typeface font = Typeface.createFromAsset(MainApplication.sLastActivity.getAssets(), "fonts/Roboto-Bold.ttf");
                        holder.tvDate.setTypeface(font);
                    }
                }


                // A non-null thumbnail list shows the grid even when the list is empty. On null,
                // the grid first gets an empty adapter, so a reused holder drops the photos of an
                // earlier row before it is hidden.
                if (notification.getThumbnails() != null) {
                    holder.GVPhoto.setVisibility(View.VISIBLE);
                    holder.GVPhoto.setAdapter(new NotificationPhotoViewAdapter(notification.getThumbnails()));
                } else {
                    holder.GVPhoto.setAdapter(new NotificationPhotoViewAdapter(new ArrayList<>()));
                    holder.GVPhoto.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind and captures this row's notification and
                // holder, so a tap always acts on the record last bound to the row.
                holder.llRowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // A notification with no item type ignores taps. Types that the switch
                        // does not list fall into default, which does nothing.
                        if (notification.getItem_type() != null)
                            switch (notification.getItem_type()) {
                                case booking:
                                    // Booking titles are tested in this order: the booking
                                    // discussion first, then everything except the two payment
                                    // titles, and the two payment titles last, at the final else.
                                    // Most comparisons trim the title and ignore case.
                                    if (notification.getTitle().trim().equalsIgnoreCase("booking discussion for notification"))
                                    {
                                        // The connection is checked here, and
                                        // openBookingDiscussion also refuses to open the
                                        // discussion while offline, even when the booking is
                                        // already stored.
                                        if (MainApplication.isConnected)
                                            openBookingDiscussion(holder, notification, notification.getBooking_id());
                                        else
                                            MsgWrapper.MsgNoInternetConnection();

                                    } else if (!notification.getTitle().trim().equalsIgnoreCase("Booking Paid") &&
                                            !notification.getTitle().trim().equalsIgnoreCase("Payment Made To Contractor"))
                                        if (notification.getTitle().trim().equalsIgnoreCase("complaint discussion for notification")) {
                                            // Complaint discussions that arrive with a booking
                                            // type are opened by the notification's item id, which
                                            // is the id that openBookingComplaintDiscussion looks
                                            // up in the complaint store.
                                            openBookingComplaintDiscussion(holder, notification, notification.getItem_id());
                                        } else if (notification.getTitle().equalsIgnoreCase("booking deleted")) {
                                            if (MainApplication.isConnected && MainApplication.sLastActivity instanceof NotificationActivity)
                                                ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                            MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));

                                        } else if (Booking.getByID(notification.getBooking_id()) != null) {
                                            holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                            if (MainApplication.isConnected)
                                                if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                            Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                                            intent.putExtra("bookingID", notification.getBooking_id());
                                            MainApplication.sLastActivity.startActivity(intent);

                                        } else {
                                            if (MainApplication.isConnected) {
                                                // Neither of the job request titles matches here, so
                                                // getData fetches through the generic lookup by
                                                // booking id and then opens the booking from the
                                                // store.
                                                getData(holder, notification);
                                            } else
                                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode_title), MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode));

                                        }
                                    else {
                                        // Reached only for the titles "Booking Paid" and "Payment
                                        // Made To Contractor", which open the invoice that belongs
                                        // to the booking.
                                        openInvoice(holder, notification, notification.getBooking_id());
                                    }
                                    break;
                                case invoice:
                                    // Invoice notifications are opened through their booking id,
                                    // because openInvoice finds the invoice by booking rather than
                                    // by its own id.
                                    openInvoice(holder, notification, notification.getBooking_id());
                                    break;
                                case complaint:
                                    // A complaint discussion opens the message thread of one
                                    // complaint. Any other complaint title opens the complaint
                                    // list of the booking.
                                    if (notification.getTitle().trim().equalsIgnoreCase("complaint discussion for notification"))
                                        openBookingComplaintDiscussion(holder, notification, notification.getItem_id());
                                    else
                                        openBookingComplaints(holder, notification);
                                    break;
                                case estimate:
                                    // Estimates are read only from the local store. No fetch is
                                    // tried, and a missing estimate leads straight to the
                                    // booking-deleted alert.
                                    Estimate estimate = Estimate.getEstimateByID(notification.getItem_id());
                                    if (estimate != null) {
                                        // Users whose login hides billing info for field workers
                                        // are sent to the booking behind the estimate instead of
                                        // the estimate screen. A null login user fails the first
                                        // test, so that user sees the estimate.
                                        if (MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                                            // Worked case: an estimate with no booking gives 0,
                                            // which fails the check below and shows the deleted
                                            // alert in place of any screen.
                                            int booking_id = estimate.getBooking() != null ? estimate.getBooking().getId() : 0;
                                            if (booking_id > 0) {
                                                Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                                                intent.putExtra("bookingID", estimate.getBooking().getId());
                                                MainApplication.sLastActivity.startActivity(intent);
                                            } else {
                                                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                                if (MainApplication.isConnected)
                                                    if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                        ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);

                                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));
                                            }
                                        } else {
                                            Intent intent = new Intent(MainApplication.sLastActivity, EstimatesDetailesActivity.class);
                                            intent.putExtra("estimateID", estimate.getId());
                                            MainApplication.sLastActivity.startActivity(intent);
                                        }
                                        // Whichever screen or alert was shown above, the row turns
                                        // white here and the read report is sent when online.
                                        holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                        if (MainApplication.isConnected)
                                            if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);


                                    } else {
                                        holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                        if (MainApplication.isConnected)
                                            if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));
                                    }
                                    break;
                                case contractor:
                                    // A payment made to the contractor only marks the row read; no
                                    // screen opens.
                                    if (notification.getTitle().trim().equalsIgnoreCase("Payment Made To Contractor")) {
                                        holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                        if (MainApplication.isConnected)
                                            if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                    } else {
                                        if (notification.getTitle().trim().equalsIgnoreCase(MyFirebaseMessagingService.CONTRACTOR_AGREEMENT_CHANGE)) {
                                            // An agreement change only closes the notification
                                            // screen held in activity. It does not turn the row
                                            // white or send a read report.
                                            activity.finish();
                                        } else {
                                            // Contractor messages need both a connection and the
                                            // notification screen on top. If either is missing,
                                            // the no-connection message shows.
                                            if (MainApplication.isConnected && MainApplication.sLastActivity instanceof NotificationActivity) {
                                                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                                ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                                Intent intent = new Intent(MainApplication.sLastActivity, ContractorMessagesActivity.class);
                                                MainApplication.sLastActivity.startActivity(intent);
                                            } else {
                                                MsgWrapper.MsgNoInternetConnection();
                                            }
                                        }
                                    }

                                    break;
                                case alarms:
                                    // Alarm titles are compared without trimming, unlike most
                                    // booking titles.
                                    if (notification.getTitle().equalsIgnoreCase("assignment method alarm")) {
                                        // Online, the assignment alarm always fetches again
                                        // through the job request lookup, even when the booking is
                                        // cached. Offline, it falls back to the cached booking,
                                        // and shows the offline dialog when there is none.
                                        if (MainApplication.isConnected)
                                            getData(holder, notification);
                                        else if (Booking.getByID(notification.getBooking_id()) != null) {
                                            holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                            if (MainApplication.isConnected)
                                                if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                            Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                                            intent.putExtra("bookingID", notification.getBooking_id());
                                            MainApplication.sLastActivity.startActivity(intent);
                                        } else {
                                            MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode_title), MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode));
                                        }
                                    } else if (notification.getTitle().equalsIgnoreCase("job assignment with repeat bookings") || notification.getTitle().equalsIgnoreCase("repeated bookings assigned to contractor")) {
                                        // Repeated-booking assignments open only while online and
                                        // do not look the booking up in the local store first.
                                        if (MainApplication.isConnected) {
                                            holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                            if (MainApplication.isConnected)
                                                if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                            Intent intent = new Intent(MainApplication.sLastActivity, JobRequestRepeatedBookingsActivity.class);
                                            // The repeated-bookings screen receives the
                                            // notification's booking id under the parent_id extra.
                                            intent.putExtra("parent_id", notification.getBooking_id());
                                            MainApplication.sLastActivity.startActivity(intent);
                                        } else {
                                            MsgWrapper.MsgNoInternetConnection();
                                        }

                                    } else if (notification.getTitle().equalsIgnoreCase("booking assigned to contractor") || notification.getTitle().equalsIgnoreCase("service assigned to contractor")
                                    ) {

                                        // Assigned bookings open from the store when present and
                                        // are fetched only when missing. Inside getData, "booking
                                        // assigned to contractor" uses the job request lookup and
                                        // "service assigned to contractor" uses the generic one.
                                        if (Booking.getByID(notification.getBooking_id()) != null) {
                                            holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                            if (MainApplication.isConnected)
                                                if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                            Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                                            intent.putExtra("bookingID", notification.getBooking_id());
                                            MainApplication.sLastActivity.startActivity(intent);
                                        } else {
                                            if (MainApplication.isConnected)
                                                getData(holder, notification);
                                            else
                                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode_title), MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode));

                                        }

                                    } else if (notification.getTitle().equalsIgnoreCase("confirm attendance") && MainApplication.isConnected) {
                                        // Confirm attendance always fetches, and
                                        // getBookingsFromDatabase then shows the attendance dialog
                                        // instead of the details screen. Any other alarm title,
                                        // "previous day alarm" included, matches no branch, so a
                                        // tap on it does nothing.
                                        getData(holder, notification);

                                    } else if (notification.getTitle().equalsIgnoreCase("confirm attendance") && !MainApplication.isConnected) {
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode_title), MainApplication.sLastActivity.getResources().getString(R.string.Offline_mode));

                                    }

                                    break;
                                default:
                                    break;
                            }

                    }
                });

                // The previous day alarm ignores the server text. Its preview is built from two
                // string resources and the booking's start day, and the day is drawn in a fixed
                // colour.
                if (notification.getItem_type() == AllNotification.NotificationType.alarms && notification.getTitle().equalsIgnoreCase("previous day alarm")) {

                    String preview = "<strong>" + MainApplication.sLastActivity.getString(R.string.confirm_bookings_notification_title) + " <font color=\"#69bdaa\"> " + NotificationUtils.getDateDayDisplay(notification.getBooking_start()) + "</font></strong><br>" +
                            MainApplication.sLastActivity.getString(R.string.confirm_bookings_notification_content);

                    // The overload of Html.fromHtml that takes a flag exists only from Android N
                    // (API 24). Older versions use the overload without flags. Both pass the
                    // ImageGetter so that img tags can resolve.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.tvNotification.setText(Html.fromHtml(preview, Html.FROM_HTML_MODE_LEGACY, new ImageGetter(), null));
                    else
                        holder.tvNotification.setText(Html.fromHtml(preview, new ImageGetter(), null));


                } else {

                    // Rewrite the server HTML into tags that Html.fromHtml understands
                    String preview = Utils.decodeRequestObjects(notification.getNotification_text().replaceAll("\\+", "%2B"));
                    // The map marker icon markup becomes an img tag whose src is the integer
                    // resource id of ic_location. ImageGetter parses that number back into a
                    // drawable.
                    preview = preview.replace("<i class=\"fa fa-map-marker\"></i>", "<img src=\"" + R.drawable.ic_location + "\"/>");

                    preview = preview.replace("\t", "");
                    // A coloured bold tag becomes a bold tag that wraps a font tag, and every
                    // closing b becomes a closing font followed by a closing b, which keeps the
                    // two tags nested.
                    preview = preview.replace("<b style=\"color:", "<b><font color=\"");
                    preview = preview.replace("</b>", "</font></b>");
                    // Only the span tag names are rewritten, so words containing those letters
                    // are left as they are.
                    preview = preview.replace("<span", "<font");
                    preview = preview.replace("</span>", "</font>");
                    // Worked example: span style="color:red;" first becomes font
                    // style="color:red;", then font color="red;" at this line, and the semicolon
                    // strip below leaves font color="red".
                    preview = preview.replace("style=\"color:", "color=\"");
                    // Only semicolons inside tags are stripped, so a semicolon in the visible
                    // notification text is kept.
                    preview = preview.replaceAll(";(?=[^<>]*>)", "");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.tvNotification.setText(Html.fromHtml(preview, Html.FROM_HTML_MODE_LEGACY, new ImageGetter(), null));
                    else
                        holder.tvNotification.setText(Html.fromHtml(preview, new ImageGetter(), null));

                }
                // Both times are truncated to whole seconds before they are subtracted, so the age
                // is a whole number of seconds.
                long seconds = ((new Date()).getTime() / 1000 - (notification.getSend_date().getTime()) / 1000);
                // A send date at or after the current time, such as one ahead of the device clock,
                // shows as now.
                if (seconds <= 0)
                    holder.tvDate.setText(MainApplication.sLastActivity.getString(R.string.now_s));
                else if (seconds < 60)
                    holder.tvDate.setText(Math.round(seconds) + " " + MainApplication.sLastActivity.getString(R.string.sec));
                else if (seconds < 3600 && seconds >= 60) {
                    // Each band divides by its unit and rounds to the nearest whole number. For
                    // example, 150 seconds gives 2.5, which shows as "3 mins", while 60 to 89
                    // seconds round to 1 and use the singular word. Only a rounded value of 1
                    // takes the singular.
                    double second = (double) seconds / 60;
                    if (Math.round(second) > 1)
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.mins));
                    else
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.min));
                } else if (seconds < 86400 && seconds >= 3600) {
                    // Hours band, for example 5400 seconds is 1.5 and shows as "2 hrs".
                    double second = (double) seconds / 3600;
                    if (Math.round(second) > 1)
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.hrs));
                    else
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.hr));
                } else if (seconds < 2592000 && seconds >= 86400) {
                    // Days band, from one day up to, but not including, 2592000 seconds (30 days).
                    double second = (double) seconds / 86400;
                    if (Math.round(second) > 1)
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.days));
                    else
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.day));
                } else if (seconds < 31536000 && seconds >= 2592000) {
                    // Months count in blocks of 2592000 seconds (30 days), up to, but not
                    // including, 31536000 seconds (365 days).
                    double second = (double) seconds / 2592000;
                    if (Math.round(second) > 1)
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.months));
                    else
                        holder.tvDate.setText(Math.round(second) + " " + MainApplication.sLastActivity.getString(R.string.month));
                } else {
                    // From 365 days on, the absolute send date, in the app's date-time format,
                    // takes the place of the relative age.
                    holder.tvDate.setText(Utils.getDateTimeFormat().format(notification.getSend_date()));

                }
            } catch (Exception e) {
                // Any exception during binding is sent to Crashlytics and printed. The row stays
                // as far as it was bound when the exception was thrown.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return objects != null ? objects.size() : 0;
    }

    /**
     * Holds the row's views. showProgress makes llEdit visible and disables llRowContainer, the
     * tap target, while a fetch runs. The background of slAcceptDecline shows the read state, and
     * ll_dimmed_background is the overlay for accepted rows.
     */
    private class DetailsViewHolder extends RecyclerView.ViewHolder {

        View view;
        ViewGroup llEdit, llRowContainer, slAcceptDecline, rlRowText;
        TextView tvNotification, tvDate;
        GridView GVPhoto;
        FrameLayout ll_dimmed_background;



        private DetailsViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            llEdit = (ViewGroup) itemView.findViewById(R.id.list_item_notification_ll_edit);
            GVPhoto = (GridView) itemView.findViewById(R.id.GVPhoto);

            tvNotification = (TextView) itemView.findViewById(R.id.txt_notification);

            tvDate = (TextView) itemView.findViewById(R.id.txt_date);
            llRowContainer = (ViewGroup) itemView.findViewById(R.id.list_item_notification_llRowContainer);
            slAcceptDecline = (ViewGroup) itemView.findViewById(R.id.list_item_notification_slAcceptDecline);
            rlRowText = (ViewGroup) itemView.findViewById(R.id.list_item_notification_rlRowText);

            ll_dimmed_background = itemView.findViewById(R.id.ll_dimmed_background);
        }
    }

    /**
     * Fetches the notification's booking off the main thread, stores any bookings returned, then
     * hands over on the main thread to getBookingsFromDatabase, which decides from the local store
     * what to show. The row is disabled between the two steps so that repeated taps cannot start a
     * second fetch.
     */
    private void getData(final DetailsViewHolder holder, final AllNotification notification) {

        showProgress(holder.llEdit, holder.llRowContainer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAllBookingResponse response = null;
                // Only "assignment method alarm" and "booking assigned to contractor" use the job
                // request lookup. Every other title that reaches getData uses the generic lookup
                // by booking id.
                if (notification.getTitle().equalsIgnoreCase("assignment method alarm") || notification.getTitle().equalsIgnoreCase("booking assigned to contractor")) {
                    response = RequestWrapper.getDataByIDJobRequestNotification(Utils.DiscussionType.booking, notification.getBooking_id());
                } else {
                    response = RequestWrapper.getDataByID(Utils.DiscussionType.booking, notification.getBooking_id());
                }

                // error_msg stays empty when the response is null or not authorised, so the
                // snackbar for the job request titles can end up blank.
                String error_msg = "";
                if (response != null && response.getAuthrezed()) {
                    if (response.getMsg() != null)
                        error_msg = response.getMsg();
                    GetAllBookingResponse.ResultAllBookingObject ResultObj = response.getResultAllBookingObject();
                    if (ResultObj != null) {
                        ArrayList<Booking> allBookings = ResultObj.getBookings();
                        if (allBookings != null && allBookings.size() > 0) {
                            // Bookings are saved only when the list is non-empty. The response is
                            // not passed on: the main-thread step reads the store again instead.
                            Booking.saveBookings(allBookings);
                        }
                    }
                }
                final String finalError_msg = error_msg;
                // The Handler is created on the worker but bound to the main looper, so
                // handleMessage, which touches views and starts activities, runs on the main
                // thread. The single empty message sent below only triggers it.
                Handler mainHandler = new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        getBookingsFromDatabase(holder, notification, finalError_msg);
                        dismissProgress(holder.llEdit, holder.llRowContainer);
                    }
                };

                mainHandler.sendMessage(mainHandler.obtainMessage());
            }
        }).start();
    }

    /**
     * Runs on the main thread after a fetch. Whether the booking is now in the local store decides
     * between opening it and showing a message.
     */
    private void getBookingsFromDatabase(DetailsViewHolder holder, AllNotification notification, String error_msg) {
        if (Booking.getByID(notification.getBooking_id()) != null) {
            if (notification.getTitle().equalsIgnoreCase("confirm attendance")) {
                // Confirm attendance opens the attendance dialog for this booking instead of the
                // details screen.
                PreviousDayJobAlarmDialog dayAlarm = PreviousDayJobAlarmDialog.newInstance(null, notification.getBooking_id(), false, 0, true);
                // The dialog is not shown while the host is finishing, so no fragment transaction
                // is started on a screen that is going away.
                if (!activity.isFinishing())
                    dayAlarm.show(activity.getSupportFragmentManager(), "AttendingNotAttending");
            } else {
                Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                intent.putExtra("bookingID", notification.getBooking_id());
                MainApplication.sLastActivity.startActivity(intent);
            }

            holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
            if (MainApplication.isConnected)
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
        } else {
            // A booking that is still missing is reported read anyway, before the message is
            // shown.
            if (MainApplication.isConnected)
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);

            // For the two job request titles the server's message is shown in a snackbar on the
            // row. Any other title gets the booking-deleted alert.
            if (notification.getTitle().equalsIgnoreCase("assignment method alarm") || notification.getTitle().equalsIgnoreCase("booking assigned to contractor"))
                MsgWrapper.showSnackBar(holder.llRowContainer, error_msg);
            else {
                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));
            }

        }

    }

    /**
     * Opens the booking discussion thread. When the booking is not stored, it first fetches it on
     * a worker thread and decides on the main thread after reading the store again. The discussion
     * itself opens only online.
     */
    private void openBookingDiscussion(final DetailsViewHolder holder, final AllNotification notification, final int booking_id) {

        if (Booking.getByID(booking_id) == null) {
            showProgress(holder.llEdit, holder.llRowContainer);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker, so a booking stored between the tap and the
                    // start of the thread is not fetched a second time.
                    if (Booking.getByID(booking_id) == null) {
                        if (MainApplication.isConnected) {
                            GetAllBookingResponse response = RequestWrapper.getDataByID(Utils.DiscussionType.booking, booking_id);
                            if (response != null && response.getAuthrezed()) {
                                GetAllBookingResponse.ResultAllBookingObject ResultObj = response.getResultAllBookingObject();
                                if (ResultObj != null) {
                                    ArrayList<Booking> allBookings = ResultObj.getBookings();
                                    if (allBookings != null && allBookings.size() > 0) {
                                        Booking.saveBookings(allBookings);
                                    }
                                }
                            }
                        } else {
                            // Offline, nothing is fetched. The main-thread step then finds no
                            // booking and shows the deleted alert after this message.
                            MsgWrapper.MsgInternetIsOfflineBookings();
                        }
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            if (Booking.getByID(booking_id) != null) {
                                // Even with the booking stored, the discussion opens only while
                                // online; offline the row stays unread.
                                if (MainApplication.isConnected) {

                                    Intent intent = new Intent(MainApplication.sLastActivity, DiscussionBookingActivity.class);
                                    intent.putExtra("type", "booking");
                                    intent.putExtra("type_id", booking_id);
                                    MainApplication.sLastActivity.startActivity(intent);
                                    holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                    if (MainApplication.sLastActivity instanceof NotificationActivity)
                                        ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            } else {
                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));
                            }
                            dismissProgress(holder.llEdit, holder.llRowContainer);
                        }
                    };

                    mainHandler.sendMessage(mainHandler.obtainMessage());
                }
            }).start();

        } else {
            if (MainApplication.isConnected) {

                Intent intent = new Intent(MainApplication.sLastActivity, DiscussionBookingActivity.class);
                intent.putExtra("type", "booking");
                intent.putExtra("type_id", booking_id);
                MainApplication.sLastActivity.startActivity(intent);
                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }

        }

    }

    /**
     * Opens the invoice that belongs to a booking, fetching the booking first when no invoice for
     * it is stored. The user's billing visibility and the invoice's merge state decide between the
     * invoice screen, the booking screen and a snackbar.
     */
    private void openInvoice(final DetailsViewHolder holder, final AllNotification notification, final int booking_id) {
        if (Invoice.getInvoiceByBookingID(booking_id) == null) {
            showProgress(holder.llEdit, holder.llRowContainer);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Invoice.getInvoiceByBookingID(booking_id) == null) {
                        if (MainApplication.isConnected) {
                            // Only bookings from the response are saved; the invoice is then
                            // looked up again in the local store by booking id.
                            GetAllBookingResponse response = RequestWrapper.getDataByID(Utils.DiscussionType.booking, booking_id);
                            if (response != null && response.getAuthrezed()) {
                                GetAllBookingResponse.ResultAllBookingObject ResultObj = response.getResultAllBookingObject();
                                if (ResultObj != null) {
                                    ArrayList<Booking> allBookings = ResultObj.getBookings();
                                    if (allBookings != null && allBookings.size() > 0) {
                                        Booking.saveBookings(allBookings);
                                    }
                                }
                            }
                        } else {
                            // Callers reach openInvoice without checking the connection. Offline
                            // with no stored invoice, this message is followed by the
                            // booking-invoice-deleted alert from the main-thread step.
                            MsgWrapper.MsgInternetIsOfflineBookings();
                        }
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message message) {
                            try {
                                super.handleMessage(message);
                                Invoice invoice = Invoice.getInvoiceByBookingID(booking_id);
                                if (invoice != null) {
                                    if (MainApplication.isConnected) {

                                        // Billing is shown when there is no login user or when the
                                        // user's flag allows it. Otherwise the booking details
                                        // open instead of the invoice.
                                        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                                            // Only an invoice whose merged invoice id is 0 opens.
                                            // Any other value shows the merged-invoice snackbar,
                                            // and on this path the row stays unread.
                                            if (invoice.getMerged_invoice_id() == 0) {
                                                Intent intent = new Intent(MainApplication.sLastActivity, InvoicesDetailesActivity.class);
                                                intent.putExtra("invoiceID", invoice.getId());
                                                MainApplication.sLastActivity.startActivity(intent);
                                                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                                if (MainApplication.sLastActivity instanceof NotificationActivity)
                                                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);

                                            } else {
                                                MsgWrapper.showSnackBar(holder.slAcceptDecline, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                                            }
                                        } else {
                                            // Users with billing hidden get the booking details,
                                            // and on this fetched path the row is not marked read.
                                            Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                                            intent.putExtra("bookingID", booking_id);
                                            MainApplication.sLastActivity.startActivity(intent);

                                        }
                                    } else {
                                        MsgWrapper.MsgNoInternetConnection();
                                    }
                                } else {
                                    MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.Booking_invooice_deleted));

                                }
                                // The progress view is cleared only after navigation or a message,
                                // so the row stays disabled until then.
                                dismissProgress(holder.llEdit, holder.llRowContainer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    mainHandler.sendMessage(mainHandler.obtainMessage());
                }
            }).start();
        } else {
            if (MainApplication.isConnected) {
                // On the stored path, the same billing and merge rules decide between the invoice
                // screen, the snackbar and the booking details.
                if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
                    Invoice invoice = Invoice.getInvoiceByBookingID(booking_id);
                    if (invoice != null) {

                        if (invoice.getMerged_invoice_id() == 0) {
                            Intent intent = new Intent(MainApplication.sLastActivity, InvoicesDetailesActivity.class);
                            intent.putExtra("invoiceID", invoice.getId());
                            MainApplication.sLastActivity.startActivity(intent);
                        } else {
                            MsgWrapper.showSnackBar(holder.slAcceptDecline, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                        }

                    }
                } else {

                    Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                    intent.putExtra("bookingID", booking_id);
                    MainApplication.sLastActivity.startActivity(intent);

                }
                // On the stored path, the row is marked read after any of the outcomes above, the
                // merged-invoice snackbar included.
                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);

            } else {
                MsgWrapper.MsgNoInternetConnection();
            }

        }

    }

    /**
     * Opens the message thread of the complaint whose id is the notification's item id. It fetches
     * with the complaint discussion type when the complaint is missing and opens the thread only
     * while online.
     */
    private void openBookingComplaintDiscussion(final DetailsViewHolder holder, final AllNotification notification, final int complaint_id) {
        if (Complaint.getComplaintByID(notification.getItem_id()) == null) {
            showProgress(holder.llEdit, holder.llRowContainer);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Complaint.getComplaintByID(notification.getItem_id()) == null) {

                        if (MainApplication.isConnected) {
                            // The fetch uses the complaint discussion type and complaint_id. Only
                            // bookings from the response are saved, and the complaint is then
                            // looked up again in the store.
                            GetAllBookingResponse response = RequestWrapper.getDataByID(Utils.DiscussionType.complaint, complaint_id);
                            if (response != null && response.getAuthrezed()) {
                                GetAllBookingResponse.ResultAllBookingObject ResultObj = response.getResultAllBookingObject();
                                if (ResultObj != null) {
                                    ArrayList<Booking> allBookings = ResultObj.getBookings();
                                    if (allBookings != null && allBookings.size() > 0) {
                                        Booking.saveBookings(allBookings);
                                    }
                                }
                            }
                        } else {
                            MsgWrapper.MsgInternetIsOfflineBookings();
                        }
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);

                            Complaint complaint = Complaint.getComplaintByID(notification.getItem_id());
                            if (complaint != null) {
                                if (MainApplication.isConnected) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, ComplaintMessagesActivity.class);
                                    intent.putExtra("complaintID", complaint.getId());
                                    MainApplication.sLastActivity.startActivity(intent);
                                    holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                    if (MainApplication.sLastActivity instanceof NotificationActivity)
                                        ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);


                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            } else {

                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.complaint_deleted));

                            }
                            dismissProgress(holder.llEdit, holder.llRowContainer);
                        }
                    };

                    mainHandler.sendMessage(mainHandler.obtainMessage());
                }
            }).start();

        } else {
            // On the stored path, the row is marked read even if the complaint was removed between
            // the first lookup and this one.
            if (MainApplication.isConnected) {
                Complaint complaint = Complaint.getComplaintByID(notification.getItem_id());
                if (complaint != null) {


                    Intent intent = new Intent(MainApplication.sLastActivity, ComplaintMessagesActivity.class);
                    intent.putExtra("complaintID", complaint.getId());
                    MainApplication.sLastActivity.startActivity(intent);
                }
                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);

            } else {
                MsgWrapper.MsgNoInternetConnection();
            }

        }
    }

    /**
     * Opens the complaint list of the notification's booking, fetching the booking first when it
     * is not stored. The list opens only while online.
     */
    private void openBookingComplaints(final DetailsViewHolder holder, final AllNotification notification) {
        if (Booking.getByID(notification.getBooking_id()) == null) {
            showProgress(holder.llEdit, holder.llRowContainer);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Booking.getByID(notification.getBooking_id()) == null) {

                        if (MainApplication.isConnected) {
                            GetAllBookingResponse response = RequestWrapper.getDataByID(Utils.DiscussionType.booking, notification.getBooking_id());
                            if (response != null && response.getAuthrezed()) {
                                GetAllBookingResponse.ResultAllBookingObject ResultObj = response.getResultAllBookingObject();
                                if (ResultObj != null) {
                                    ArrayList<Booking> allBookings = ResultObj.getBookings();
                                    if (allBookings != null && allBookings.size() > 0) {
                                        Booking.saveBookings(allBookings);
                                    }
                                }
                            }
                        } else {
                            MsgWrapper.MsgInternetIsOfflineBookings();
                        }
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);

                            // After the fetch, the stored booking decides between the complaint
                            // list and the booking-deleted alert.
                            if (Booking.getByID(notification.getBooking_id()) != null) {

                                if (MainApplication.isConnected) {

                                    Intent intent = new Intent(MainApplication.sLastActivity, ComplaintsActivity.class);
                                    intent.putExtra("bookingID", notification.getBooking_id());
                                    MainApplication.sLastActivity.startActivity(intent);
                                    holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                                    if (MainApplication.sLastActivity instanceof NotificationActivity)
                                        ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);
                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            } else {

                                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Alert), MainApplication.sLastActivity.getResources().getString(R.string.booking_deleted));

                            }
                            dismissProgress(holder.llEdit, holder.llRowContainer);
                        }
                    };

                    mainHandler.sendMessage(mainHandler.obtainMessage());
                }
            }).start();
        } else {
            if (MainApplication.isConnected) {

                Intent intent = new Intent(MainApplication.sLastActivity, ComplaintsActivity.class);
                intent.putExtra("bookingID", notification.getBooking_id());
                MainApplication.sLastActivity.startActivity(intent);
                holder.slAcceptDecline.setBackgroundResource(R.color.color_white);
                if (MainApplication.sLastActivity instanceof NotificationActivity)
                    ((NotificationActivity) MainApplication.sLastActivity).sendReadNotification(notification);


            } else {
                MsgWrapper.MsgNoInternetConnection();
            }

        }
    }


    /**
     * Resolves img sources for Html.fromHtml. It turns a source string into a vector drawable from
     * the app's own resources.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            try {
                // Only a source that parses as a decimal resource id, as written by the marker
                // rewrite in onBindViewHolder, yields a drawable. Any other source is logged and
                // null is returned.
                d = VectorDrawableCompat.create(MainApplication.getContext().getResources(), Integer.parseInt(source), null);
                // Bounds are set to the intrinsic size because the image span draws the drawable
                // within its bounds, which start out empty.
                if (d != null)
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (Resources.NotFoundException e) {
                Log.e("log_tag", "Image not found. Check the ID.", e);
            } catch (NumberFormatException e) {
                Log.e("log_tag", "Source string not a valid resource ID.", e);
            }
            return d;
        }
    }


    /**
     * Shows viewGroup and disables ll_details on the UI thread of the last shown activity. Called
     * from the main thread, runOnUiThread runs the change at once. When no activity is recorded,
     * nothing changes.
     */
    private void showProgress(View viewGroup, View ll_details) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (viewGroup != null)
                            viewGroup.setVisibility(View.VISIBLE);
                        if (ll_details != null)
                            ll_details.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Undoes showProgress: hides viewGroup and enables ll_details again. Each fetch path calls it
     * from its main-thread handler after navigating or showing a message.
     */
    private void dismissProgress(View viewGroup, View ll_details) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (viewGroup != null)
                            viewGroup.setVisibility(View.GONE);
                        if (ll_details != null)
                            ll_details.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
