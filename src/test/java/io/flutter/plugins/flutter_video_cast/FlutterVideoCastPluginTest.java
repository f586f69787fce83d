package io.flutter.plugins.flutter_video_cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The video_cast plugin as MainActivity registers it, with the cast framework standing in for Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeCast.ShadowCastContext.class, FakeCast.ShadowSessionManager.class, FakeCast.ShadowSession.class,
        FakeCast.ShadowCastSession.class, FakeCast.ShadowRemoteMediaClient.class})
public class FlutterVideoCastPluginTest {

    @Test
    public void stopsCastingAndShowsTheCastButton() {
        FakeCast.calls.clear();
        // Launched to cast to a route: the session is asked for as the activity attaches.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY", "route-7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        assertTrue(FakeCast.calls.toString(), FakeCast.calls.contains("startSession(route-7)"));

        // The framework's options come from the provider the manifest names, with its receiver id.
        CastOptions options = FakeCast.options;
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertEquals(Collections.singletonList("urn:x-cast:com.example.videoapp"), options.getSupportedNamespaces());
        assertTrue(options.getLaunchOptions().getAndroidReceiverCompatible());
        assertEquals(ExpandedControllerActivity.class.getName(),
                options.getCastMediaOptions().getExpandedControllerActivityClassName());

        DartSide.Answer stop = DartSide.call(engine, "video_cast", "stop_chrome_cast", null);
        assertTrue(stop.answered);
        assertNull(stop.value);
        assertTrue(FakeCast.calls.contains("endCurrentSession(true)"));
        // Any other method is answered the same way.
        assertFalse(DartSide.call(engine, "video_cast", "noSuchMethod", null).notImplemented);

        // The cast button looks for the receiver's devices and is enabled once laid out.
        MediaRouteButton button = (MediaRouteButton) engine.getPlatformViewRegistry().getFactory("ChromeCastButton")
                .create(activity, 0, null).getView();
        assertTrue(button.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
    }
}
