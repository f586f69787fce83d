// Stand-in for the share_plus Flutter plugin's SharePlusPendingIntent (a pub.dev package, not on the
// registry): the receiver of the share chooser's callback, which keeps the component the user chose to
// share with. ShareResultListener reads that value (a) as the share result. Only that member and the
// receiver's onReceive are here.
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SharePlusPendingIntent extends BroadcastReceiver {

    /** The chosen component, flattened; empty until the chooser reports one. */
    public static String a = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (chosen != null) {
            a = chosen.flattenToString();
        }
    }
}
