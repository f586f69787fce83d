/*
 * Holds the process-wide threads of the image pipeline, built once when the class is first used.
 * There are two low-priority looper threads, one for cache checks and one for cache-hit renders,
 * plus a handler on the main thread for replies and a fixed pool for network renders.
 */
package app.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class DispatcherExecutors {
    public static final Handler computationHandler;
    public static final Handler ioHandler;
    public static final Handler mainHandler;

    public static final ThreadPoolExecutor executor;

    static {
        int processors = Runtime.getRuntime().availableProcessors();
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        HandlerThread computationTask = new HandlerThread("ImageDispatcher-Computation", Process.THREAD_PRIORITY_LOWEST);
        HandlerThread ioTask = new HandlerThread("ImageDispatcher-IO", Process.THREAD_PRIORITY_LOWEST);
        computationTask.start();
        ioTask.start();
        computationHandler = new Handler(computationTask.getLooper());
        ioHandler = new Handler(ioTask.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // Core and maximum sizes are both min(processors, 4), so 8 cores give 4 threads. Because
        // the queue is unbounded, extra tasks wait instead of growing the pool, and the 60-second
        // keep-alive never applies since no threads exceed the core size.
        executor = new ThreadPoolExecutor(
                Math.min(processors, 4),
                Math.min(processors, 4),
                60, TimeUnit.SECONDS,
                taskQueue, new NetThreadFactory()
        );
    }
}
