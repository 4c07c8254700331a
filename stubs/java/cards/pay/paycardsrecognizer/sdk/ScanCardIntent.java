// Stand-in for the PayCards card recognizer (cards.pay:paycardsrecognizer, not served by the
// registry). Scanning a card needs the device's camera, so the intent opens ScanCardActivity,
// which reports that nothing was scanned.
package cards.pay.paycardsrecognizer.sdk;

import android.content.Context;
import android.content.Intent;

public class ScanCardIntent {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Intent build() {
            return new Intent(context, ScanCardActivity.class);
        }
    }
}
