package org.obreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.bridge.BridgeCallHandler;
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

    @Before
    public void freshBridge() {
        BridgeCallHandler.channel = null;
    }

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

    @Test
    public void unknownBridgeMethodIsNotImplemented() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DartSide.Answer reply = DartSide.call(activity.getFlutterEngine(), "org.obreza.bridge/ClientFlutterBridge", "invoke", bridgeCall("noSuchMethod", ""));
        assertTrue(reply.notImplemented);
    }
}
