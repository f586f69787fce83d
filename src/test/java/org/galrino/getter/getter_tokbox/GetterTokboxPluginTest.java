/*
 * Drives the live video view from the Dart side of MainActivity's engine. Setup creates view 7
 * through the registered "getter_tokbox_view" factory and installs Dart-side handlers on its two
 * event channels and its method channel, so each event, audio level and native-to-Dart call lands
 * in a list. Each test then invokes methods through DartSide and asserts on the replies, the
 * recorded lists and the view's children. Every channel name ends in 7, the id the view is created
 * with.
 */
package org.galrino.getter.getter_tokbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The live video view as the Dart side uses it: made by the factory MainActivity registered. */
@RunWith(RobolectricTestRunner.class)
public class GetterTokboxPluginTest {
    /**
     * The method channel runs both ways: tests send calls on it, and setup's handler records the
     * calls the plugin sends back towards Dart.
     */
    private static final String METHODS = "getter_tokbox_method_channel_7";
    /**
     * Event names from the main event channel, or "code: message" strings built from error
     * envelopes.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Values from the audio event channel, kept as decoded.
     */
    private final List<Object> levels = new ArrayList<>();
    /**
     * Native-to-Dart method calls in arrival order.
     */
    private final List<MethodCall> calls = new ArrayList<>();
    private MainActivity activity;
    private FlutterEngine engine;
    private PlatformView view;

    @Before
    public void createView() {
        activity = Robolectric.setupActivity(MainActivity.class);
        engine = activity.getFlutterEngine();
        // The creation params name the view "host"; 7 is the id that checkViewId later accepts.
        view = engine.getPlatformViewRegistry().getFactory("getter_tokbox_view").create(activity, 7, Map.of("name", "host"));
        BinaryMessenger dart = engine.getDartExecutor().getDartMessenger();
        // Handlers are installed here, before any test call, so that events the plugin sends
        // during later calls land in the lists.
        listen(dart, "getter_tokbox_event_channel_7", events);
        listen(dart, "getter_tokbox_event_channel_audio_7", levels);
        // The handler never calls reply; only the decoded call is kept.
        dart.setMessageHandler(METHODS, (message, reply) -> calls.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message)));
    }

    /**
     * Acts as the Dart end of an event channel: it records each incoming envelope, then sends the
     * "listen" call an EventChannel waits for before its stream handler starts.
     */
    private static void listen(BinaryMessenger dart, String channel, List<Object> into) {
        dart.setMessageHandler(channel, (message, reply) -> {
            try {
                Object event = StandardMethodCodec.INSTANCE.decodeEnvelope(message);
                // A map envelope contributes its "event" entry; any other value is kept whole,
                // such as the doubles of the audio channel.
                into.add(event instanceof Map ? ((Map<?, ?>) event).get("event") : event);
            } catch (FlutterException e) {
                // decodeEnvelope throws for an error envelope; its code and message become one
                // string, e.g. "OpentokError: Invalid token" in the empty-token test.
                into.add(e.code + ": " + e.getMessage());
            }
        });
        // Sent without a reply callback, so the answer to listen is dropped.
        dart.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("listen", null)));
    }

    /**
     * Returns only the success value; an error or a call with no answer gives null, which then
     * fails the boolean assertions.
     */
    private Object call(String method, Object arguments) {
        return DartSide.call(engine, METHODS, method, arguments).value;
    }

    /**
     * Only the token varies between tests; an empty one drives the error test.
     */
    private static Map<String, Object> connectArguments(String token) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("apiKey", "key");
        arguments.put("sessionId", "session-1");
        arguments.put("token", token);
        arguments.put("frontCamera", true);
        arguments.put("muted", false);
        arguments.put("mirror", false);
        arguments.put("effect", false);
        return arguments;
    }

    @Test
    public void connectsPublishesReportsAndDisconnects() {
        // Only 7, the id the view was created with, is accepted.
        assertEquals(false, call("checkViewId", Map.of("viewId", 9)));
        assertEquals(true, call("checkViewId", Map.of("viewId", 7)));

        // The reply to connect is false; success shows in the event sequence instead.
        assertEquals(false, call("connect", connectArguments("token-1")));
        assertEquals(List.of("connecting", "publisherCreated", "sessionConnected", "publishing", "streamCreated"), events);
        // Exactly one audio level, 0.0, has been reported by this point.
        assertEquals(List.of(0.0), levels);
        // Connecting adds one child to the view; disconnect below removes it.
        assertEquals(1, ((android.view.ViewGroup) view.getView()).getChildCount());

        // Each of these control calls answers true while connected.
        assertEquals(true, call("toggleAudio", null));
        assertEquals(true, call("toggleMirror", null));
        assertEquals(true, call("loadEffect", Map.of("name", "blur")));
        assertEquals(true, call("startScreenSharing", Map.of("path", "/screen")));
        assertEquals(true, call("stopScreenSharing", null));
        assertEquals(true, call("pause", null));
        assertEquals(true, call("resume", null));

        // With debug on, the first native-to-Dart call is the RTC stats one, and it arrives before
        // the clock is advanced.
        call("updateDebugStats", Map.of("debug", true, "duration", 1));
        assertEquals("videoRTCStatsCallback", calls.get(0).method);
        // No frames were sent, so the resolution reads "0x0" and no quality limit is reported.
        assertEquals("0x0", calls.get(0).argument("actuallyResolution"));
        assertEquals("none", calls.get(0).argument("qualityLimitationReason"));
        // The publisher's video stats, a second apart, give the bitrate and loss of that second
        // (no camera here: nothing was sent).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Looked up by method name, because other calls can come before it in the list.
        MethodCall videoStats = calls.stream().filter(c -> c.method.equals("videoStatsCallback")).findFirst().get();
        assertEquals("0kbps", videoStats.argument("bitrate"));
        assertEquals("0.0%", videoStats.argument("packetLoss"));

        // Cleared so that the list holds only what disconnect emits.
        events.clear();
        call("disconnect", null);
        // Four events in this order: the stream is destroyed before the session reports it is
        // disconnected.
        assertEquals(List.of("disconnecting", "disconnected", "streamDestroyed", "sessionDisconnected"), events);
        assertEquals(0, ((android.view.ViewGroup) view.getView()).getChildCount());
        // dispose still answers true after the disconnect.
        assertEquals(true, call("dispose", null));
    }

    @Test
    public void anEmptyTokenGetsAnErrorAndNoStream() {
        // The reply is not checked; only the event list shows the outcome.
        call("connect", connectArguments(""));
        // The error takes the place of sessionConnected, and no event follows it, so no stream is
        // published.
        assertEquals(List.of("connecting", "publisherCreated", "OpentokError: Invalid token"), events);
    }

    @Test
    public void switchesToTheFirstUsableCameraFacingTheOtherWay() {
        // Two shadow cameras: "0" faces front; "1" faces back with one 640x480 size in PRIVATE and
        // YUV_420_888 but at first no capabilities.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The remaining constructor arguments are left null or false; only the two stream
        // configurations matter here.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(ImageFormat.PRIVATE, 640, 480, false),
                        new StreamConfiguration(ImageFormat.YUV_420_888, 640, 480, false)},
                new StreamConfigurationDuration[0], new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        // The cameras are added after setup, so the shadow manager lists both by the time
        // switchCamera runs.
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", front);
        shadowOf(cameras).addCamera("1", back);
        call("connect", connectArguments("token-1"));

        // The back camera is not backward compatible: no camera qualifies, the front one stays.
        assertEquals(true, call("switchCamera", null));

        // Declaring BACKWARD_COMPATIBLE makes the back camera qualify.
        shadowOf(back).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // With a qualifying camera the call answers false, the opposite of the no-op case above.
        assertFalse((Boolean) call("switchCamera", null));
    }
}
