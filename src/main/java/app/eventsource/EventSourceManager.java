package app.eventsource;

import app.util.SseLambda;

import app.dispatch.EventSourceImpl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;

public final class EventSourceManager {
    public static final EventSourceManager INSTANCE = new EventSourceManager();
    public final boolean debug;
    /**
     * Callbacks posted through this handler run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SseLambda onClosed;
    public EventForwarder onMessage;
    public EventForwarder onOpen;
    public EventForwarder onResult;
    public EventSourceImpl sourceFactory;
    public OkHttpClient client;

    public EventSourceManager() {
        this.debug = true;
    }

    /**
     * debug is set to true in the constructor and is final, so every message reaches logcat under
     * the tag EventSourceManager.
     */
    public final void logDebug(String message) {
        if (this.debug) {
            Log.d("EventSourceManager", message);
        }
    }
}
