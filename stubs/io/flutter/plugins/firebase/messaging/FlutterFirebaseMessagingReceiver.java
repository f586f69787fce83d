// Stand-in for the firebase_messaging Flutter plugin's FlutterFirebaseMessagingReceiver (a pub.dev
// package, not on the registry). The plugin reads the push message from the broadcast's extras and,
// with the app in front, hands it to the Dart side as the broadcast ACTION_REMOTE_MESSAGE; in the
// background it starts its own background engine, which is left out here. This stand-in always hands
// the message on as that broadcast, in the app's package, carrying the message's extras.
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {

    public static final String ACTION_REMOTE_MESSAGE = "io.flutter.plugins.firebase.messaging.NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // As in the plugin, a broadcast that carries no message fails here.
        Bundle message = new Bundle(intent.getExtras());
        Intent onMessage = new Intent(ACTION_REMOTE_MESSAGE).setPackage(context.getPackageName());
        onMessage.putExtras(message);
        context.sendBroadcast(onMessage);
    }
}
