/*
 * Calls the gtv_social_share channel from MainActivity's engine and checks its answers against
 * Robolectric's package manager. An app that is not installed cannot share until its package is
 * installed. A share answers true once an ACTION_SEND intent aimed at that package has been
 * started. The Facebook path without its app opens the web sharer and sends no answer. With
 * activity resolution checked, a share that no installed activity takes answers false and starts
 * nothing.
 */
package social.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** gtv_social_share, from MainActivity's engine: which apps can share, and the share intents. */
@RunWith(RobolectricTestRunner.class)
public class SocialSharePluginTest {
    static final String CHANNEL = "gtv_social_share";

    static Map<String, Object> share(String app, String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("app", app);
        map.put("url", "https://example.test/p");
        map.put("content", content);
        return map;
    }

    @Test
    public void answersWhichAppsCanShareAndStartsTheirIntents() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        ShadowActivity shadow = shadowOf(activity);
        shadow.getNextStartedActivity(); // the launch mask

        assertEquals(false, DartSide.call(engine, CHANNEL, "isAppAbleToShare", share("App.whatsapp", "")).value);
        assertEquals(true, DartSide.call(engine, CHANNEL, "isAppAbleToShare", share("App.facebook", "")).value);
        assertEquals(false, DartSide.call(engine, CHANNEL, "isAppAbleToShare", share("App.email", "")).value);
        assertEquals(false, DartSide.call(engine, CHANNEL, "isAppAbleToShare", share("App.unknown", "")).value);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Adding a package named com.whatsapp to the shadow package manager is enough to turn
        // App.whatsapp from false to true.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals(true, DartSide.call(engine, CHANNEL, "isAppAbleToShare", share("App.whatsapp", "")).value);

        assertEquals(true, DartSide.call(engine, CHANNEL, "share", share("App.whatsapp", "Look")).value);
        // The share intent targets that package and carries the content, a newline, then the url.
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Look\nhttps://example.test/p", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Without the Facebook app the web sharer opens; that path answers nothing.
        assertFalse(DartSide.call(engine, CHANNEL, "share", share("App.facebook", "")).answered);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://example.test/p",
                shadow.getNextStartedActivity().getDataString());

        // Nothing on the device takes the intent: the share answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, DartSide.call(engine, CHANNEL, "share", share("App.telegram", "")).value);
        assertTrue(shadow.getNextStartedActivity() == null);
    }
}
