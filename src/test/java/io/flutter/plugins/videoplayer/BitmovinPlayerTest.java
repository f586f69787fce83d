package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.g_videoplayer.DartPlayerSide;
import io.flutter.plugins.g_videoplayer.VideoPlayerOptions;
import io.flutter.view.TextureRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bitmovin texture player on the running engine's textures and messenger. Its package has no
 * plugin class, so the test makes the player the way such a plugin's create would.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmovinPlayerTest {

    @Test
    public void sendsThePlayerEventsOnItsTexture() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        TextureRegistry.SurfaceTextureEntry texture = engine.getRenderer().createSurfaceTexture();
        String channel = "bitmovin/videoEvents" + texture.id();
        BitmovinPlayer player = new BitmovinPlayer(activity,
                new EventChannel(engine.getDartExecutor().getBinaryMessenger(), channel), texture,
                "http://127.0.0.1/stream.m3u8", LssPlayer.FORMAT_HLS, false, Collections.emptyMap(),
                new VideoPlayerOptions());
        List<Object> events = DartPlayerSide.listen(engine, channel);

        // The source is ready at once: initialized, then the qualities (only auto here).
        assertTrue(DartPlayerSide.runUntil(() -> events.size() >= 2));
        assertEquals("initialized", ((Map<?, ?>) events.get(0)).get("event"));
        assertEquals("10000", ((Map<?, ?>) events.get(1)).get("resolutions"));

        // Milliseconds from Dart, seconds to the player.
        player.seekTo(1500);
        assertEquals(1500, player.getPosition());
        player.pause();
        player.sendLiveDurationUpdate();
        assertTrue(DartPlayerSide.runUntil(() -> events.size() >= 3));
        assertEquals(true, ((Map<?, ?>) events.get(2)).get("liveEnd"));

        player.dispose();
        assertFalse(engine.getDartExecutor().getChannels().contains(channel));
    }
}
