// Stand-in for the Flutter engine's DartExecutor. No Dart runs here: its BinaryMessenger hands each
// message that the Dart side sends to the handler the app registered for that channel, and gives the
// reply back (a handler's exception is logged and answered with an empty reply, as the engine does);
// what the app sends goes to the handler that the Dart side (a test or example playing
// it, through getDartMessenger()) registered for that channel.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartMessenger";
    private final Map<String, BinaryMessageHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dartSide = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            // As the engine does, an exception of the app's handler is logged and the Dart side
            // gets an empty reply (unless the handler had replied: a reply is taken once).
            AtomicBoolean replied = new AtomicBoolean();
            BinaryReply once = callback == null ? null : reply -> {
                if (replied.compareAndSet(false, true)) {
                    callback.reply(reply);
                }
            };
            try {
                deliver(appHandlers, channel, message, once);
            } catch (Exception e) {
                Log.e(TAG, "Uncaught exception in binary message listener", e);
                if (once != null) {
                    once.reply(null);
                }
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            register(dartHandlers, channel, handler);
        }
    };

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side's end of the channels. */
    public BinaryMessenger getDartMessenger() {
        return dartSide;
    }

    /** Channels the app has registered a handler for. */
    public java.util.Set<String> getChannels() {
        return appHandlers.keySet();
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        deliver(dartHandlers, channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        register(appHandlers, channel, handler);
    }

    private static void register(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static void deliver(Map<String, BinaryMessageHandler> handlers, String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (message != null) {
            message.position(0);
        }
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(message, reply -> {
            if (reply != null) {
                reply.position(0);
            }
            if (callback != null) {
                callback.reply(reply);
            }
        });
    }
}
