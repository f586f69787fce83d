/*
 * Plays a clip from a local HTTP server through the video player channels, then uses the cast
 * shadows to connect and disconnect a device. The shadows' listeners are fired by hand, and each
 * test waits for castingUpdate events on the texture's event channel. The first test checks that
 * the receiver loads the stream at the local position and takes pause and position calls, and that
 * the local player resumes from the receiver's position. The second checks the same hand-back with
 * a paused receiver and no track list, and that dispose while casting ends the session. Both reset
 * the shared shadow state they rely on.
 */
package io.flutter.plugins.g_videoplayer;

import static io.flutter.plugins.g_videoplayer.VideoPlayerPluginTest.createMessage;
import static io.flutter.plugins.g_videoplayer.VideoPlayerPluginTest.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastState;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.flutter_video_cast.FakeCast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cast session taking the stream over from the local player, and giving it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeCast.ShadowCastContext.class, FakeCast.ShadowSessionManager.class, FakeCast.ShadowSession.class,
        FakeCast.ShadowCastSession.class, FakeCast.ShadowRemoteMediaClient.class})
public class CastPlayerTest {

    // Counts castingUpdate events whose isCasting matches, holding the list's lock while streaming
    // it. After one connect and one disconnect, casting(events, true) and casting(events, false)
    // are each 1.
    static long casting(List<Object> events, boolean isCasting) {
        synchronized (events) {
            return events.stream().filter(e -> e instanceof Map && "castingUpdate".equals(((Map<?, ?>) e).get("event"))
                    && Boolean.valueOf(isCasting).equals(((Map<?, ?>) e).get("isCasting"))).count();
        }
    }

    /** A local server that serves the test clip at /clip.mp3. */
    private static HttpServer serveClip() throws IOException {
        // Binding port 0 picks a free port, which the tests read back from getAddress(). Every
        // request to /clip.mp3 gets the whole clip with its exact length.
        byte[] clip = VideoPlayerPluginTest.clip();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp3", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void castSessionTakesTheStreamAndGivesItBack() throws IOException {
        // calls is static and shared with other tests, so it is cleared before any assertion reads
        // it.
        FakeCast.calls.clear();
        HttpServer server = serveClip();
        try {
            FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
            long id = ((Messages.TextureMessage) DartPlayerSide.call(engine, "create", createMessage().setUri(url).build()).get(0)).getTextureId();
            List<Object> events = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + id);
            assertTrue(DartPlayerSide.runUntil(() -> VideoPlayerPluginTest.has(events, "initialized")));
            // Seeking to 400 ms before playing sets the position the receiver must start from; the
            // load check accepts 400 to 499 ms to allow for playback in between.
            DartPlayerSide.call(engine, "seekTo", new Messages.PositionMessage.Builder().setTextureId(id).setPosition(400L).build());
            DartPlayerSide.call(engine, "play", texture(id));

            // A device connects: the player under this texture now casts, and waits for the session.
            FakeCast.castStateListener.onCastStateChanged(CastState.CONNECTED);
            // Connecting must have made the player register a session listener, which this test
            // then starts a session on.
            assertNotNull(FakeCast.sessionListener);
            FakeCast.sessionListener.onSessionStarted(FakeCast.session(), "session-1");
            DartPlayerSide.runUntil(() -> casting(events, true) == 1);

            // The receiver loads the stream where the local player was, and plays it.
            MediaLoadRequestData load = FakeCast.loaded;
            assertEquals(url, load.getMediaInfo().getContentId());
            assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, load.getMediaInfo().getStreamType());
            assertEquals(Boolean.TRUE, load.getAutoplay());
            assertTrue("start " + load.getCurrentTime(), load.getCurrentTime() >= 400 && load.getCurrentTime() < 500);
            // Then it gets the local subtitle scale (1 of 0..3).
            assertTrue(FakeCast.calls.toString(), FakeCast.calls.contains("setTextTrackStyle(0.6333333)"));

            // Dart's calls now reach the receiver.
            DartPlayerSide.call(engine, "pause", texture(id));
            // The pause reached the receiver instead of the local player.
            assertTrue(FakeCast.calls.contains("pause"));
            // The receiver now reports playing at 800 ms, and position answers from it.
            FakeCast.receiverPlaying = true;
            FakeCast.receiverPosition = 800;
            assertEquals(800L, (long) ((Messages.PositionMessage) DartPlayerSide.call(engine, "position", texture(id)).get(0)).getPosition());

            // The device goes: the local player takes over at the receiver's position.
            FakeCast.castStateListener.onCastStateChanged(CastState.NOT_CONNECTED);
            // Disconnecting must emit one castingUpdate with isCasting false and remove the
            // session listener.
            assertTrue(DartPlayerSide.runUntil(() -> casting(events, false) == 1));
            assertNull(FakeCast.sessionListener);
            long position = ((Messages.PositionMessage) DartPlayerSide.call(engine, "position", texture(id)).get(0)).getPosition();
            // The local player resumes from the receiver's 800 ms, so its position is at least
            // that.
            assertTrue("position " + position, position >= 800);
        } finally {
            server.stop(0);
        }
    }

    /**
     * A stream without track metadata cast and paused on the receiver: the local player takes over
     * where the receiver paused; disposing the player while it casts ends the session and the player.
     */
    @Test
    public void pausedCastGivesBackItsPositionAndDisposeEndsIt() throws IOException {
        FakeCast.calls.clear();
        // Receiver without a track list and paused. Both flags are static, so receiverHasTracks is
        // restored in finally for later tests.
        FakeCast.receiverHasTracks = false;
        FakeCast.receiverPlaying = false;
        HttpServer server = serveClip();
        try {
            FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
            long id = ((Messages.TextureMessage) DartPlayerSide.call(engine, "create", createMessage().setUri(url).build()).get(0)).getTextureId();
            List<Object> events = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + id);
            assertTrue(DartPlayerSide.runUntil(() -> VideoPlayerPluginTest.has(events, "initialized")));
            DartPlayerSide.call(engine, "play", texture(id));
            FakeCast.castStateListener.onCastStateChanged(CastState.CONNECTED);
            FakeCast.sessionListener.onSessionStarted(FakeCast.session(), "session-1");
            assertTrue(DartPlayerSide.runUntil(() -> casting(events, true) == 1));

            // Paused on the receiver at 800 ms, the device goes.
            FakeCast.receiverPosition = 800;
            FakeCast.castStateListener.onCastStateChanged(CastState.NOT_CONNECTED);
            assertTrue(DartPlayerSide.runUntil(() -> casting(events, false) == 1));
            long position = ((Messages.PositionMessage) DartPlayerSide.call(engine, "position", texture(id)).get(0)).getPosition();
            assertTrue("position " + position, position >= 800);

            // A second connection must be able to cast again, giving a second castingUpdate with
            // isCasting true.
            FakeCast.castStateListener.onCastStateChanged(CastState.CONNECTED);
            FakeCast.sessionListener.onSessionStarted(FakeCast.session(), "session-2");
            assertTrue(DartPlayerSide.runUntil(() -> casting(events, true) == 2));
            // Disposing while casting answers with a single null and must end the session with
            // stopCasting true.
            assertEquals(Collections.singletonList(null), DartPlayerSide.call(engine, "dispose", texture(id)));
            assertTrue(FakeCast.calls.toString(), FakeCast.calls.contains("endCurrentSession(true)"));
            // Neither the cast player nor the local one is left under the texture.
            assertEquals(3, DartPlayerSide.call(engine, "play", texture(id)).size());
        } finally {
            FakeCast.receiverHasTracks = true;
            server.stop(0);
        }
    }
}
