package androidx.camera.core.impl.utils.futures;

import java.util.concurrent.ScheduledFuture;

/** Runnable that passes a scheduled future to one of two callbacks chosen by the selector. */
public final class ScheduledFutureRunnable implements Runnable {
    public final int selector;
    public final ScheduledFuture future;

    public ScheduledFutureRunnable(ScheduledFuture scheduledFuture, int i) {
        this.selector = i;
        this.future = scheduledFuture;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Selector 0 takes the first callback and every other value takes the second. Both
        // branches receive the same future.
        switch (this.selector) {
            case 0:
                Futures.i(this.future);
                return;
            default:
                Futures.b(this.future);
                return;
        }
    }
}
