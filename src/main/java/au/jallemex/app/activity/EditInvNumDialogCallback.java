package au.jallemex.app.activity;

/**
 * Receives the invoice number typed in EditInvNumDialog; the dialog is passed along so the
 * receiver can show progress and errors in it and close it.
 */
public interface EditInvNumDialogCallback {
    void returnInvoiceNum(String invNum, EditInvNumDialog dialog);
}
