/*
 * Holds a Store, a Handler and a Scheduler together with a callback built over them, plus a
 * pending flag that starts false.
 */
package app.resources;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public final class TimeoutScheduler {
    /**
     * TimeUnit turns 3 seconds into 3000 milliseconds, computed once when the class is
     * initialized.
     */
    public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(3);
    public final tasks.Callback2 timeoutTask;
    public final Handler handler;
    public final Store store;
    public final Scheduler scheduler;
    public boolean pending;

    public TimeoutScheduler(Store store, Handler handler, Scheduler scheduler) {
        this.store = store;
        this.handler = handler;
        this.scheduler = scheduler;
        this.timeoutTask = new tasks.Callback2(12, this, store, scheduler, false);
        this.pending = false;
    }
}
