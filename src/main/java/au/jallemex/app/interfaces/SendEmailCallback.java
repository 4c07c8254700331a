package au.jallemex.app.interfaces;

import android.widget.ProgressBar;

import au.jallemex.app.dialog.EmailOptionsBottomSheetDialog;

/**
 * The choices of the email / SMS options sheet, carried out by the screen that opened it.
 */
public interface SendEmailCallback {
    void sendEstimateEmail();

    /**
     * sent_invoice is true for the invoice, false for the booking. The sheet passes its own progress
     * bar and itself, so the screen can show progress and close the sheet when done.
     */
    void sendInvoicePreviewBookingEmail(boolean sent_invoice, ProgressBar progressBar, EmailOptionsBottomSheetDialog emailOptionsBottomSheetDialog);

    void sendEmailForms();

    void sendJobPhotos();
}
