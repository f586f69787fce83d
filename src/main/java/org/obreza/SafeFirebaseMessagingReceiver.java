package org.obreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;

/**
 * Forwards FCM broadcasts to the plugin receiver and drops any broadcast whose delivery fails
 * instead of letting the failure propagate.
 */
public final class SafeFirebaseMessagingReceiver extends BroadcastReceiver {

    /**
     * One delegate per receiver instance, and every broadcast is forwarded to it.
     */
    public final FlutterFirebaseMessagingReceiver delegate = new FlutterFirebaseMessagingReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.w("SafeFCMReceiver", "Dropping FCM broadcast due to missing context/intent");
            return;
        }

        try {
            delegate.onReceive(context, intent);
        } catch (Throwable throwable) {
            Log.w("SafeFCMReceiver", "Dropping FCM broadcast after delegate failure", throwable);
        }
    }
}
