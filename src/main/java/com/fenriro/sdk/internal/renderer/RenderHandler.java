/*
 * Queues work for a RenderThread and dispatches it by message code in handleMessage. Draws and
 * runnables travel the same way: the message object is run in place. They differ only in that a
 * new draw first removes any draw still queued, while runnables and shutdowns pile up in order.
 */
package com.fenriro.sdk.internal.renderer;

import android.os.Message;

import androidx.annotation.NonNull;

import com.fenriro.sdk.internal.WeakHandler;
import com.fenriro.sdk.player.render_thread.RenderThread;

/** Runs draws and tasks on the render thread, and shuts it down. */
public class RenderHandler extends WeakHandler<RenderThread> {
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_DRAW = 1;
    private static final int MSG_RUNNABLE = 2;

    public RenderHandler(@NonNull RenderThread renderThread) {
        super(renderThread);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        final RenderThread thread = getThread();
        // When getThread gives null, every message is dropped without running, including a
        // shutdown.
        if (thread == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SHUTDOWN:
                thread.shutdown();
                break;
            case MSG_DRAW:
            case MSG_RUNNABLE:
                ((Runnable) msg.obj).run();
                break;
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    /** A draw still waiting when the next one comes is dropped: only the newest is drawn. */
    public void sendDraw(@NonNull Runnable drawTask) {
        // Removing first means a burst of draws before the queue runs collapses to the last one;
        // runnables queued in between stay.
        removeMessages(MSG_DRAW);
        sendMessage(obtainMessage(MSG_DRAW, drawTask));
    }

    public void sendRunnable(@NonNull Runnable runnable) {
        sendMessage(obtainMessage(MSG_RUNNABLE, runnable));
    }

    public void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }
}
