// Stand-in for the PayCards card recognizer's scanning screen (cards.pay:paycardsrecognizer, not
// served by the registry). There is no camera to scan with: it finishes at once with
// RESULT_CANCELED and no card, as when the user backs out of a scan.
package cards.pay.paycardsrecognizer.sdk;

import android.app.Activity;
import android.os.Bundle;

public class ScanCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
