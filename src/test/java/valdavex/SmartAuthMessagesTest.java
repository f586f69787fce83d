/*
 * Plays two roles against the plugin registered on MainActivity's engine: the Dart side, over the
 * SmartAuthApi pigeon channels, and the system, by sending the broadcasts the SMS Retriever
 * produces. The app signature hash is checked against AppSignatureHelper. A retriever reply is
 * held until a broadcast arrives, and a timeout answers as an error. In the consent flow, the
 * screen carried in the broadcast is started, and its result's message becomes the answer. The
 * phone-number hint answers with a failure when Play services are absent.
 */
package valdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The SMS-auth messages, from MainActivity's engine, playing the Dart side and the SMS sender. */
@RunWith(RobolectricTestRunner.class)
public class SmartAuthMessagesTest {
    static final String API = "dev.flutter.pigeon.smart_auth.SmartAuthApi.";

    /**
     * Sends one pigeon message with the standard codec, then idles the main looper so any
     * immediate reply is already in the reference; a null reply means the plugin is still waiting.
     * Replies are lists: a success is a one-element list holding the value, and an error starts
     * with the exception's class name.
     */
    static AtomicReference<Object> send(FlutterEngine engine, String method, Object message) {
        AtomicReference<Object> reply = new AtomicReference<>();
        new BasicMessageChannel<>(engine.getDartExecutor().getDartMessenger(), API + method, StandardMessageCodec.INSTANCE)
                .send(message, reply::set);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /**
     * Builds the retriever's broadcast: a status, plus either the message text or the consent
     * screen's intent, chosen by the type of value.
     */
    static Intent sms(Status status, String extra, Object value) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, status);
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else {
            intent.putExtra(extra, (Intent) value);
        }
        return intent;
    }

    @Test
    public void signatureRetrieverAndConsentAnswerTheDartSide() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Gives the package a known signature so the same hash can be computed independently
        // below.
        info.signatures = new Signature[] {new Signature("30820122")};

        String hash = (String) ((List<?>) send(engine, "getAppSignature", null).get()).get(0);
        assertEquals(11, hash.length());
        // The plugin's 11-character hash must equal AppSignatureHelper.createHash applied to the
        // package name and that signature.
        assertEquals(AppSignatureHelper.createHash(activity.getPackageName(), "30820122"), hash);

        // The retriever's answer waits for the SMS; a timeout would fail it.
        AtomicReference<Object> code = send(engine, "getSmsWithRetrieverApi", null);
        assertNull(code.get());
        activity.sendBroadcast(sms(new Status(CommonStatusCodes.SUCCESS), SmsRetriever.EXTRA_SMS_MESSAGE, "Code 4711 FA+9qCX9VSu"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Code 4711 FA+9qCX9VSu"), code.get());
        // Removing the listener answers a one-element list holding null, since the method returns
        // no value.
        assertEquals(Collections.singletonList(null), send(engine, "removeSmsRetrieverApiListener", null).get());

        AtomicReference<Object> consent = send(engine, "getSmsWithUserConsentApi", Collections.singletonList(null));
        shadowOf(activity).getNextStartedActivity(); // the launch mask
        Intent consentScreen = new Intent("consent.SHOW");
        activity.sendBroadcast(sms(new Status(CommonStatusCodes.SUCCESS), SmsRetriever.EXTRA_CONSENT_INTENT, consentScreen));
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals("consent.SHOW", shown.getAction());
        // The consent screen's result goes back through the activity; RESULT_OK with the message
        // extra answers with that text.
        shadowOf(activity).receiveResult(shown, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 0815"));
        assertEquals(Collections.singletonList("Code 0815"), consent.get());

        AtomicReference<Object> timedOut = send(engine, "getSmsWithRetrieverApi", null);
        activity.sendBroadcast(sms(new Status(CommonStatusCodes.TIMEOUT), SmsRetriever.EXTRA_SMS_MESSAGE, ""));
        ShadowLooper.idleMainLooper();
        // A TIMEOUT status answers as an error: the list holds the exception's class name followed
        // by two more entries.
        assertEquals("IllegalStateException", ((List<?>) timedOut.get()).get(0));
        assertTrue(((List<?>) timedOut.get()).size() == 3);


        // The phone-number hint needs Play services on the device; without them its task fails,
        // and the failure answers the Dart side.
        AtomicReference<Object> hint = send(engine, "requestPhoneNumberHint", null);
        // The hint answer may arrive late, so this polls up to 100 times, 20 ms apart (about two
        // seconds in all), idling the looper each round.
        for (int i = 0; i < 100 && hint.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("ApiException", ((List<?>) hint.get()).get(0));
    }
}
