/*
 * Drives the video player plugin end to end on a Robolectric activity. Each test sends Pigeon
 * calls through DartPlayerSide, listens on the player's event channel, and advances the main
 * looper until events such as initialized or completed arrive. Media comes from a JDK HttpServer
 * on a loopback port, started before each test and stopped after it; tests add their own contexts
 * to it. The event list fills on the messenger's handler while the test thread reads it, so the
 * has and first helpers lock it while they scan.
 */
package io.flutter.plugins.g_videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.TextureView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The video player plugin as MainActivity registers it, driven from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {
    /**
     * Bound to port 0 so the system picks a free port; URLs read it back with
     * getAddress().getPort().
     */
    private HttpServer server;
    private FlutterEngine engine;
    private MainActivity activity;

    /** About one second of MPEG audio: 40 frames of 128 kbit/s at 44.1 kHz, silent. */
    static byte[] clip() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int frame = 0; frame < 40; frame++) {
            // Only the first four bytes of each frame are set; the rest of its 417 bytes stay
            // zero.
            byte[] bytes = new byte[417];
            bytes[0] = (byte) 0xFF;
            bytes[1] = (byte) 0xFB;
            bytes[2] = (byte) 0x90;
            bytes[3] = (byte) 0x64;
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Before
    public void start() throws IOException {
        byte[] clip = clip();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp3", exchange -> {
            // The exact length is sent before the body, so the player sees a fixed content length
            // rather than a chunked reply.
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        // setup takes the activity through its lifecycle, which registers the plugin on its
        // engine; every call below goes through that engine.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once and frees its port.
        server.stop(0);
    }

    /**
     * Neutral defaults; each test adds either a uri or an asset before build.
     */
    static Messages.CreateMessage.Builder createMessage() {
        return new Messages.CreateMessage.Builder().setIsLive(false).setPlayInBackground(false)
                .setTargetResolution(0L).setBufferSeconds(0L).setHttpHeaders(Collections.emptyMap());
    }

    static Messages.TextureMessage texture(long id) {
        return new Messages.TextureMessage.Builder().setTextureId(id).build();
    }

    /**
     * Events are maps with an event key, or a FlutterException for an error, so non-maps are
     * skipped; streaming a synchronized list needs the list's own lock.
     */
    static boolean has(List<Object> events, String event) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e instanceof Map && event.equals(((Map<?, ?>) e).get("event")));
        }
    }

    /**
     * get throws NoSuchElementException when nothing matches, so callers first wait for the event
     * with has.
     */
    static Map<?, ?> first(List<Object> events, String event) {
        synchronized (events) {
            return (Map<?, ?>) events.stream()
                    .filter(e -> e instanceof Map && event.equals(((Map<?, ?>) e).get("event"))).findFirst().get();
        }
    }

    @Test
    public void playsAStreamServedOverHttp() {
        DartPlayerSide.call(engine, "initialize", null);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
        List<?> created = DartPlayerSide.call(engine, "create", createMessage().setUri(url).build());
        // A successful reply holds the TextureMessage alone; its texture id also names the event
        // channel.
        long id = ((Messages.TextureMessage) created.get(0)).getTextureId();
        List<Object> events = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + id);

        // runUntil gives up after 1000 rounds of 10 ms looper time; false here means initialized
        // never arrived.
        assertTrue(DartPlayerSide.runUntil(() -> has(events, "initialized")));
        long duration = ((Number) first(events, "initialized").get("duration")).longValue();
        // Duration is in milliseconds; the window allows some slack around the one-second clip.
        assertTrue("duration " + duration, duration > 900 && duration < 1200);
        // No video track: only the auto quality. The MPEG audio track is not offered, as this host
        // has no decoder for it.
        assertEquals("10000", first(events, "resolutionUpdate").get("resolutions"));
        List<?> audioTracks = (List<?>) first(events, "audioTrackUpdate").get("audioTracks");
        assertEquals(0, audioTracks.size());

        // The platform view shows the player's TextureView.
        ViewGroup view = (ViewGroup) engine.getPlatformViewRegistry().getFactory("com.gettr/gettr_player")
                .create(activity, 0, (int) id).getView();
        // The factory is given the texture id as its view id, and the wrapper's first child must
        // be the player's TextureView.
        assertTrue(view.getChildAt(0) instanceof TextureView);

        // Seeks to 500 ms before play is called, so the position read back should stay between 500
        // and 599.
        DartPlayerSide.call(engine, "seekTo", new Messages.PositionMessage.Builder().setTextureId(id).setPosition(500L).build());
        long position = ((Messages.PositionMessage) DartPlayerSide.call(engine, "position", texture(id)).get(0)).getPosition();
        assertTrue("position " + position, position >= 500 && position < 600);
        // Loading the clip over HTTP also sends buffering updates.
        assertTrue(has(events, "bufferingUpdate"));

        // settings[i] is the message for methods[i]; the two arrays must stay in the same order.
        Object[] settings = {
                new Messages.VolumeMessage.Builder().setTextureId(id).setVolume(0.5).build(),
                new Messages.PlaybackSpeedMessage.Builder().setTextureId(id).setSpeed(2.0).build(),
                new Messages.LoopingMessage.Builder().setTextureId(id).setIsLooping(false).build(),
                new Messages.ResolutionMessage.Builder().setTextureId(id).setResolution("10000").build(),
                texture(id)};
        String[] methods = {"setVolume", "setPlaybackSpeed", "setLooping", "setResolution", "pause"};
        for (int i = 0; i < methods.length; i++) {
            // A void call that succeeds replies with a list holding only null; an error would
            // bring three elements.
            assertEquals(methods[i], Collections.singletonList(null), DartPlayerSide.call(engine, methods[i], settings[i]));
        }
        DartPlayerSide.call(engine, "play", texture(id));
        // Looping was turned off above, so playback runs to the end and sends completed.
        assertTrue(DartPlayerSide.runUntil(() -> has(events, "completed")));
        // Choosing the audio track (this host has no decoder for it, so only once playback is over).
        assertEquals(Collections.singletonList(null), DartPlayerSide.call(engine, "setAudioTrack",
                new Messages.AudioTrackMessage.Builder().setTextureId(id).setRendererIndex(1L).setGroupIndex(0L)
                        .setTrackIndex(0L).setLanguage("und").build()));

        assertEquals(Collections.singletonList(null), DartPlayerSide.call(engine, "dispose", texture(id)));
        // A disposed player is gone: a later call gets an error reply.
        assertEquals(3, DartPlayerSide.call(engine, "play", texture(id)).size());
    }

    /** An HLS playlist with two variants, served here: it plays, and choosing a quality loads that variant. */
    @Test
    public void playsAnHlsStreamAndSwitchesQuality() throws Exception {
        // Builds a two-variant HLS stream on disk; ffmpeg must be on the PATH, and any non-zero
        // exit fails the test.
        File dir = Files.createTempDirectory("hls").toFile();
        for (String size : new String[] {"320x180", "640x360"}) {
            // The part after the x names the variant's folder, e.g. 320x180 goes into folder 180.
            String height = size.substring(size.indexOf('x') + 1);
            new File(dir, height).mkdir();
            // Two seconds of a 10 fps test pattern with a keyframe every 10 frames, cut into
            // one-second segments; hls_list_size 0 keeps every segment in the playlist.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10",
                    "-t", "2", "-c:v", "libx264", "-g", "10", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
                    "-hls_segment_filename", dir + "/" + height + "/s%d.ts", dir + "/" + height + "/index.m3u8").inheritIO().start();
            assertEquals(0, ffmpeg.waitFor());
        }
        // Variant bandwidths 300000 and 3000000 with their resolutions, each pointing at its
        // folder's index.m3u8.
        Files.writeString(new File(dir, "master.m3u8").toPath(), "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=320x180,CODECS=\"avc1.64000d\"\n180/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=3000000,RESOLUTION=640x360,CODECS=\"avc1.64001e\"\n360/index.m3u8\n");
        // Filled on the server's handler thread while the test reads it, hence synchronized.
        List<String> requested = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/hls/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // substring(5) drops the /hls/ prefix, so /hls/360/s0.ts reads dir/360/s0.ts.
            byte[] body = Files.readAllBytes(new File(dir, exchange.getRequestURI().getPath().substring(5)).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // An H.264 decoder, as a device lists one; the player's texture has no surface here, so
        // none is opened.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/master.m3u8";
        long id = ((Messages.TextureMessage) DartPlayerSide.call(engine, "create", createMessage().setUri(url).build()).get(0)).getTextureId();
        List<Object> events = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + id);
        assertTrue(DartPlayerSide.runUntil(() -> has(events, "initialized")));
        long duration = ((Number) first(events, "initialized").get("duration")).longValue();
        // Two seconds of media in milliseconds, with 100 ms either way.
        assertTrue("duration " + duration, duration >= 1900 && duration <= 2100);
        // Auto, then one label per variant by height, in playlist order.
        assertEquals("10000,180,360", first(events, "resolutionUpdate").get("resolutions"));
        // Before any choice, no segment of the 360 variant has been fetched.
        assertFalse(requested.stream().anyMatch(path -> path.startsWith("/hls/360/s")));

        // Choosing 360 must make the player fetch that variant's segments, which is checked once
        // playback completes.
        DartPlayerSide.call(engine, "setResolution", new Messages.ResolutionMessage.Builder().setTextureId(id).setResolution("360").build());
        DartPlayerSide.call(engine, "play", texture(id));
        assertTrue(DartPlayerSide.runUntil(() -> has(events, "completed")));
        // On failure the message lists every requested path.
        assertTrue(requested.toString(), requested.stream().anyMatch(path -> path.startsWith("/hls/360/s")));
    }

    @Test
    public void playsAnAssetAndReportsALoadError() {
        // An asset of the app's Flutter assets (a silent placeholder clip).
        List<?> created = DartPlayerSide.call(engine, "create", createMessage().setAsset("assets/videos/placeholder.mp3").build());
        long id = ((Messages.TextureMessage) created.get(0)).getTextureId();
        List<Object> events = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + id);
        assertTrue(DartPlayerSide.runUntil(() -> has(events, "initialized")));

        // A url the server doesn't have: the player's error reaches Dart as VideoError.
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.mp3";
        // No context matches /missing.mp3, so the server answers with an error status and loading
        // fails.
        long other = ((Messages.TextureMessage) DartPlayerSide.call(engine, "create", createMessage().setUri(missing).build()).get(0)).getTextureId();
        List<Object> otherEvents = DartPlayerSide.listen(engine, "flutter.io/videoPlayer/videoEvents" + other);
        // Waits until the newest event is an error; other events may come before it.
        assertTrue(DartPlayerSide.runUntil(() -> !otherEvents.isEmpty() && otherEvents.get(otherEvents.size() - 1) instanceof FlutterException));
        assertEquals("VideoError", ((FlutterException) otherEvents.get(otherEvents.size() - 1)).code);
        // A failed load never reports initialized.
        assertFalse(has(otherEvents, "initialized"));
    }
}
