/*
 * Keeps the state of one event-source connection in static fields shared by the whole process: the
 * callbacks, the EventSource, its handler and the OkHttp client. These fields start null until
 * assigned, and CallbackRunnable reads onOpen and onClosed at run time.
 */
package app.eventsource;

import com.launchdarkly.eventsource.EventSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;

public final class EventSourceManager {
    public static final EventSourceManager INSTANCE = new EventSourceManager();
    public static final boolean debug = true;
    /**
     * Built on the main looper, so anything posted to it runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Function0<Unit> onOpen;
    public static EventForwarder onMessage;
    public static EventForwarder onError;
    public static EventForwarder onClosed;
    public static EventSource sourceFactory;
    public static EventSourceHandler handler;
    public static OkHttpClient client;

    /**
     * debug is true and final, so every message reaches logcat under
     * the tag EventSourceManager.
     */
    public static void logDebug(String message) {
        if (debug) {
            Log.d("EventSourceManager", message);
        }
    }
}
