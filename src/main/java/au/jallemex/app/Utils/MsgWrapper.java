package au.jallemex.app.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.UpdateAction;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.utils.CustomerUtils;

/**
 * The app's messages: toasts, snackbars, the general one- and two-button dialogs and the progress
 * ring that stands in for a button while its request runs. Callers are often background threads,
 * so every member posts its UI work to the main thread; dialogs are shown on
 * MainApplication.sLastActivity (or the activity passed in) and nothing is shown when there is none.
 */
public class MsgWrapper {

    /** The dialog last opened by showAlertDialog, closed by dismissDialog. */
    private static Dialog lastDialog;
    /** The snackbar last shown: one that waits behind another is held only weakly by the library until it shows. */
    private static Snackbar lastSnackbar;
    /** Set while the not-authorized dialog is up, so parallel requests do not stack copies. */
    private static boolean notAuthorizedShowing = false;
    /** The not-authorized dialog last shown; its screen may since have been recreated. */
    private static Dialog notAuthorizedDialog;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static Activity activityOf(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return MainApplication.sLastActivity;
    }

    private static String string(int id) {
        Context context = MainApplication.sLastActivity != null ? MainApplication.sLastActivity : MainApplication.getContext();
        return context != null ? context.getString(id) : "";
    }

    // ---- toasts ----

    private static void toast(final String msg) {
        final Context context = MainApplication.sLastActivity != null ? MainApplication.sLastActivity : MainApplication.getContext();
        if (context == null) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void MsgNoInternetConnection() {
        toast(string(R.string.No_Internet_Connection));
    }

    /** A request found the device offline. */
    public static void MsgInternetIsOffline() {
        toast(string(R.string.msg_internet_is_offline));
    }

    public static void MsgInternetIsOfflineBookingService() {
        toast(string(R.string.Offline_mode_booking));
    }

    public static void MsgInternetIsOfflineBookings() {
        toast(string(R.string.msg_offline_bookings));
    }

    public static void MsgInternetIsOfflineRequestAccess() {
        toast(string(R.string.msg_offline_request_access));
    }

    /** The server answered with nothing usable (server down). */
    public static void MsgWrongFromServer() {
        toast(string(R.string.msg_server_down));
    }

    public static void MsgServerErrors() {
        toast(string(R.string.msg_server_errors));
    }

    public static void MsgDeviceNotSupportCamera() {
        toast(string(R.string.msg_device_not_support_camera));
    }

    public static void MsgDeviceNotSupportCall() {
        toast(string(R.string.msg_device_not_support_call));
    }

    // ---- snackbars ----

    public static void showSnackBar(View view, String msg) {
        showSnackbar(view, msg, 0);
    }

    /**
     * Shows msg under the screen that holds view. maxLines above 0 lets a long server message
     * wrap over that many lines. When view is no longer attached, a toast is shown instead.
     */
    public static void showSnackbar(final View view, final String msg, final int maxLines) {
        if (view == null) {
            toast(msg);
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(view, msg == null ? "" : msg, Snackbar.LENGTH_LONG);
                    if (maxLines > 0) {
                        TextView text = firstTextView(snackbar.getView());
                        if (text != null) text.setMaxLines(maxLines);
                    }
                    lastSnackbar = snackbar;
                    snackbar.show();
                } catch (Exception e) {
                    toast(msg);
                }
            }
        });
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- progress ring ----

    /** Shows the ring in place of the button and disables the button. */
    public static void showRingProgress(final View progress, final View button) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setRing(progress, button, true);
            }
        });
    }

    public static void showRingProgress(View progress, View button, Activity activity) {
        showRingProgress(progress, button);
    }

    /** Hides the ring and gives the button back. */
    public static void dismissRingProgress(final View progress, final View button) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setRing(progress, button, false);
            }
        });
    }

    public static void dismissRingProgress(View progress, View button, Activity activity) {
        dismissRingProgress(progress, button);
    }

    private static void setRing(View progress, View button, boolean show) {
        try {
            if (progress != null) progress.setVisibility(show ? View.VISIBLE : View.GONE);
            if (button != null) {
                button.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                button.setEnabled(!show);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- dialogs ----

    /**
     * Inflates layout on the calling thread, so the caller gets its buttons at once; showDialog
     * then shows it on the main thread and puts the dialog into holder[0] for their listeners.
     */
    private static View inflateDialog(Activity activity, int layout) {
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    private static void showDialog(final Activity activity, final View view, final boolean cancelable, final Dialog[] holder) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing()) return;
                    Dialog dialog = new Dialog(activity);
                    dialog.setCancelable(cancelable);
                    dialog.setCanceledOnTouchOutside(false);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.requestFeature(Window.FEATURE_NO_TITLE);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.setContentView(view, view.getLayoutParams());
                    if (window != null) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    holder[0] = dialog;
                    lastDialog = dialog;
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private static View.OnClickListener dismissing(final Dialog[] holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder[0] != null) holder[0].dismiss();
            }
        };
    }

    /**
     * One-button dialog (general_dialog). Returns its OK button, which closes the dialog unless
     * the caller sets its own listener; null when no activity is there to show it.
     */
    private static TextView messageDialog(Activity activity, String title, String msg, String button, boolean cancelable, Dialog[] holder) {
        if (activity == null) return null;
        View view = inflateDialog(activity, R.layout.general_dialog);
        TextView tvTitle = view.findViewById(R.id.Title);
        TextView tvMsg = view.findViewById(R.id.subTitle);
        TextView ok = view.findViewById(R.id.ok);
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvMsg.setText(msg);
        if (button != null) ok.setText(button);
        ok.setOnClickListener(dismissing(holder));
        showDialog(activity, view, cancelable, holder);
        return ok;
    }

    /**
     * Two-button dialog (general_confirm_dialog). No closes it; Yes is returned for the caller's
     * action and closes it too until the caller sets its own listener.
     */
    private static TextView confirmDialog(Activity activity, String title, String msg, String yes, String no, final Dialog[] holder) {
        if (activity == null) return null;
        View view = inflateDialog(activity, R.layout.general_confirm_dialog);
        TextView tvTitle = view.findViewById(R.id.Title);
        TextView tvMsg = view.findViewById(R.id.subTitle);
        TextView tvYes = view.findViewById(R.id.Yes);
        TextView tvNo = view.findViewById(R.id.No);
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvMsg.setText(msg);
        if (yes != null) tvYes.setText(yes);
        if (no != null) tvNo.setText(no);
        tvYes.setOnClickListener(dismissing(holder));
        tvNo.setOnClickListener(dismissing(holder));
        showDialog(activity, view, true, holder);
        return tvYes;
    }

    /** A one-button message on the last activity, built on the main thread. */
    private static void showMessage(final String title, final String msg, final String button) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                messageDialog(MainApplication.sLastActivity, title, msg, button, true, new Dialog[1]);
            }
        });
    }

    public static void MsgshowErrorDialog(String title, String msg) {
        showMessage(title, msg, null);
    }

    public static void MsgshowSuccessDialog(String msg) {
        showMessage(string(R.string.Success), msg, null);
    }

    /** msg with button as the text of its only button. */
    public static void MsgshowSuccessDialog(String msg, String button) {
        showMessage(string(R.string.Success), msg, button);
    }

    public static void MsgShowValidationDialog(String msg) {
        showMessage(string(R.string.Alert), msg, null);
    }

    public static void MsgshowBlockedDialog(String title, String msg) {
        showMessage(title, msg, null);
    }

    public static void MsgshowCheckOutDialog(String title, String msg) {
        showMessage(title, msg, null);
    }

    /** A message dialog; returns its OK button so the caller can act on it. */
    public static TextView showAlertDialog(String title, String msg, Activity activity) {
        return messageDialog(activity, title, msg, null, true, new Dialog[1]);
    }

    /** A question with yes/no texts; returns the yes button. dismissDialog closes it. */
    public static TextView showAlertDialog(String title, String msg, String yes, String no, Activity activity) {
        return confirmDialog(activity, title, msg, yes, no, new Dialog[1]);
    }

    public static void dismissDialog() {
        final Dialog dialog = lastDialog;
        if (dialog == null) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** An error that only its OK button closes; returns that button for the caller's action. */
    public static TextView showErrorDialog(String msg, Activity activity) {
        return messageDialog(activity, string(R.string.Error), msg, null, false, new Dialog[1]);
    }

    /**
     * The booking is awaiting an update: asks to update it first. Update hands the dialog to
     * action, which closes it and opens the status change.
     */
    public static void updateRequiredDialog(final UpdateAction action) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Dialog[] holder = new Dialog[1];
                TextView update = confirmDialog(MainApplication.sLastActivity, string(R.string.msg_update_required_title),
                        string(R.string.msg_update_required_body), string(R.string.msg_update), string(R.string.cancel), holder);
                if (update == null) return;
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder[0] != null && action != null) action.onUpdate(holder[0]);
                    }
                });
            }
        });
    }

    /**
     * The customer's account exists but is not verified: shows msg and a button, named
     * linkText, that opens the verification link in the browser.
     */
    public static void showNotVerifiedUserDialog(final Context context, final String title, final String msg, final String link, final String linkText) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityOf(context);
                final Dialog[] holder = new Dialog[1];
                TextView open = confirmDialog(activity, title, msg,
                        linkText != null && !linkText.isEmpty() ? linkText : string(R.string.msg_verify), string(R.string.ok), holder);
                if (open == null) return;
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder[0] != null) holder[0].dismiss();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * In-app calls need a connection: offers to call the company's number (mobile1updated in the
     * customer settings) through the phone's dialler instead.
     */
    public static void showCallToCompanyFromCustomerDialog(final Context context) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityOf(context);
                if (activity == null) return;
                SharedPreferences shared = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                final String companyMobile = shared.getString("mobile1updated", "");
                final Dialog[] holder = new Dialog[1];
                TextView call = confirmDialog(activity, "", string(R.string.msg_call_company_offline),
                        string(R.string.call), string(R.string.cancel), holder);
                if (call == null) return;
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder[0] != null) holder[0].dismiss();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyMobile)));
                        } catch (Exception e) {
                            MsgDeviceNotSupportCall();
                        }
                    }
                });
            }
        });
    }

    /**
     * The server refused the access token. The dialog can only be closed by OK, which signs the
     * field worker or customer out and opens the login screen.
     */
    public static void showNotAuthorizedDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = MainApplication.sLastActivity;
                if (activity == null || activity.isFinishing()) return;
                if (notAuthorizedShowing && notAuthorizedDialog != null && notAuthorizedDialog.isShowing()
                        && notAuthorizedDialog.getOwnerActivity() != null
                        && !notAuthorizedDialog.getOwnerActivity().isDestroyed()) return;
                notAuthorizedShowing = true;
                final Dialog[] holder = new Dialog[1];
                TextView ok = messageDialog(activity, string(R.string.msg_not_authorized_title),
                        string(R.string.msg_not_authorized_body), null, false, holder);
                notAuthorizedDialog = holder[0];
                if (ok == null || holder[0] == null) {
                    notAuthorizedShowing = false;
                    return;
                }
                holder[0].setOwnerActivity(activity);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder[0] != null) holder[0].dismiss();
                        notAuthorizedShowing = false;
                        try {
                            if (MainApplication.getLoginUser() != null) {
                                Utils.logOutUserWithoutRestart();
                            } else {
                                CustomerUtils.customerLogoutWithoutRestart();
                            }
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
