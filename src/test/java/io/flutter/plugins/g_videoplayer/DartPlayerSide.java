package io.flutter.plugins.g_videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Dart side of the video player in tests: VideoPlayerApi calls over their Pigeon
 * channels, and a player's event stream.
 */
public final class DartPlayerSide {

    /** Sends one VideoPlayerApi call and returns the reply list: [result], or [error, class, details]. */
    public static List<?> call(FlutterEngine engine, String method, Object argument) {
        List<Object> reply = new ArrayList<>();
        ArrayList<Object> message = new ArrayList<>(Collections.singletonList(argument));
        new BasicMessageChannel<Object>(engine.getDartExecutor().getDartMessenger(),
                "dev.flutter.pigeon.VideoPlayerApi." + method, Messages.VideoPlayerApiCodec.INSTANCE)
                .send(method.equals("initialize") ? null : message, answer -> reply.addAll((List<?>) answer));
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Listens on an event channel; what arrives is added to the list (an error as its FlutterException). */
    public static List<Object> listen(FlutterEngine engine, String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        engine.getDartExecutor().getDartMessenger().setMessageHandler(channel, (message, reply) -> {
            try {
                events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message));
            } catch (FlutterException e) {
                events.add(e);
            }
        });
        engine.getDartExecutor().getDartMessenger().send(channel,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("listen", null)), reply -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /** Runs the main looper on, 10 ms at a time, while players work on their own threads. */
    public static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
