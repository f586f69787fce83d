/*
 * Sends the platform's push-message broadcast to the app's own package and counts the
 * remote-message broadcasts that the Firebase Messaging plugin's receiver then sends. A broadcast
 * the plugin's receiver cannot handle must produce a log line and nothing else. A well-formed one
 * must come through once, with its message id.
 */
package org.obreza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** A push broadcast as FCM sends it, delivered through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class SafeFirebaseMessagingReceiverTest {

    /**
     * The shadow keeps every broadcast the application has sent so far, so later calls still count
     * earlier ones. Filtering by the plugin's action leaves out the push broadcasts the test sent
     * itself.
     */
    static List<Intent> forwarded(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> FlutterFirebaseMessagingReceiver.ACTION_REMOTE_MESSAGE.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void forwardsAPushMessageAndSwallowsAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // A broadcast without a message makes the plugin's receiver fail; the app's receiver drops it.
        app.sendBroadcast(push);
        // Robolectric delivers broadcasts on the main looper, so idling it runs the receivers
        // before anything is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, forwarded(app).size());
        assertEquals("Dropping FCM broadcast after delegate failure", ShadowLog.getLogsForTag("SafeFCMReceiver").get(0).msg);

        // This is a copy of the failing push with a message id added; exactly one forwarded
        // broadcast with that same id must follow.
        app.sendBroadcast(new Intent(push).putExtra("google.message_id", "m-1"));
        ShadowLooper.idleMainLooper();
        List<Intent> messages = forwarded(app);
        assertEquals(1, messages.size());
        assertEquals("m-1", messages.get(0).getStringExtra("google.message_id"));
    }
}
