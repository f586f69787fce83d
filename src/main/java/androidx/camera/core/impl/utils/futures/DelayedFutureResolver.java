/*
 * Gives CallbackToFutureAdapter a resolver that passes a source future, a scheduler, an output
 * value, an interrupt flag and a delay to Futures.a, together with the completer it receives.
 */
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;

public final class DelayedFutureResolver implements CallbackToFutureAdapter.Resolver {
    public final ListenableFuture future;
    public final boolean mayInterruptIfRunning;
    public final Object output;
    public final long scheduledDelay;
    public final ScheduledExecutorService scheduledExecutorService;

    /**
     * The delay comes first and the future last, unlike the field order, and all five values are
     * stored unchanged.
     */
    public DelayedFutureResolver(long j, ScheduledExecutorService scheduledExecutorService, Object obj, boolean z, ListenableFuture listenableFuture) {
        this.future = listenableFuture;
        this.scheduledExecutorService = scheduledExecutorService;
        this.output = obj;
        this.mayInterruptIfRunning = z;
        this.scheduledDelay = j;
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Returns whatever Futures.a returns, which CallbackToFutureAdapter uses as the tag
        // describing the resulting future.
        return Futures.a(this.future, this.scheduledExecutorService, this.output, this.mayInterruptIfRunning, this.scheduledDelay, completer);
    }
}
