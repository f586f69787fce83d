/*
 * Binds one ListenableFuture to two roles. As an AsyncFunction it ignores the selector and chains
 * through SimpleBasePlayer.r. As a resolver it uses the selector to choose between two Futures
 * helpers, each given the future and the completer.
 */
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.SimpleBasePlayer;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

/** Resolver and async function bound to a future; the resolver variant is chosen by the selector. */
public final class FuturesResolver implements CallbackToFutureAdapter.Resolver, AsyncFunction {
    public final int selector;
    public final ListenableFuture future;

    public FuturesResolver(ListenableFuture listenableFuture, int i) {
        this.selector = i;
        this.future = listenableFuture;
    }

    /**
     * The selector has no effect here, and every call passes the stored future and the input
     * value.
     */
    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        return SimpleBasePlayer.r(this.future, obj);
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Selector 0 picks Futures.f, and any other value picks Futures.c.
        switch (this.selector) {
            case 0:
                return Futures.f(this.future, completer);
            default:
                return Futures.c(this.future, completer);
        }
    }
}
