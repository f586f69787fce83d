package org.obreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: GApplication, then MainActivity with the engine stand-in, its plugins and the
 * bridge channel. Run alone it prints what the README's start command shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    static Map<String, Object> bridgeCall(String method, String params) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("method", method);
        arguments.put("params", params);
        return arguments;
    }

    @Test
    public void startsAndAnswersOnTheBridge() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, GApplication.mainActivity);
        assertSame(GApplication.instance, activity.getApplication());
        FlutterEngine engine = activity.getFlutterEngine();
        System.out.println("Plugins registered with the engine:");
        for (FlutterPlugin plugin : engine.getPlugins().getAll()) {
            System.out.println("  " + plugin.getClass().getName());
        }
        System.out.println("Channels the app listens on: " + engine.getDartExecutor().getChannels());

        Intent mask = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MaskActivity.class.getName(), mask.getComponent().getClassName());

        DartSide.Answer reply = DartSide.call(engine, "org.obreza.bridge/ClientFlutterBridge", "invoke", bridgeCall("isTablet", ""));
        System.out.println("Bridge reply to isTablet: " + reply.value);
        assertEquals("false", reply.value);

        controller.destroy();
        assertNull(GApplication.mainActivity);
    }

    /** The user leaves with Back and opens the app again, the process still alive. */
    @Test
    public void aMainActivityMadeAgainAnswersOnTheBridge() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        DartSide.Answer reply = DartSide.call(again.getFlutterEngine(), "org.obreza.bridge/ClientFlutterBridge", "invoke", bridgeCall("isTablet", ""));
        assertEquals("false", reply.value);
    }

    /** A device refuses a permission the manifest does not declare, without asking. */
    @Test
    public void declaresEachPermissionTheCodeRequests() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] declared = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The record plugin, camera and voice-over; both camera screens; VideoCreationActivity; the
        // editor SDK's media location check and its camera.
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)));
    }

    /** As the engine does, a handler's exception is logged and the Dart side gets an empty reply. */
    @Test
    public void aMessageTheHandlerFailsOnGetsAnEmptyReply() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ByteBuffer[] reply = {ByteBuffer.allocate(1)};
        // A value type the standard codec does not know: the player API's channel fails to decode it.
        activity.getFlutterEngine().getDartExecutor().getDartMessenger().send("dev.flutter.pigeon.VideoPlayerApi.play",
                ByteBuffer.wrap(new byte[] {(byte) 0x7f}), answer -> reply[0] = answer);
        assertNull(reply[0]);
    }

    @Test
    public void unknownBridgeMethodIsNotImplemented() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DartSide.Answer reply = DartSide.call(activity.getFlutterEngine(), "org.obreza.bridge/ClientFlutterBridge", "invoke", bridgeCall("noSuchMethod", ""));
        assertTrue(reply.notImplemented);
    }
}
