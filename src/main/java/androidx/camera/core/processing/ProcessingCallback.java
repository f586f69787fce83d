/*
 * Holds one object and two ints and exposes them through three callback interfaces, each passing
 * them on to a different static handler. The interface method actually called decides the type
 * target must have: a DefaultSurfaceProcessor for attachCompleter, an AnalyticsListener.EventTime
 * for invoke, and ViewGroup.MarginLayoutParams for onApplyWindowInsets.
 */
package androidx.camera.core.processing;

import android.view.View;
import android.view.ViewGroup;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.material.search.SearchView;

/** Callback holding an object and two ints, usable as a resolver, listener event or insets listener. */
public final class ProcessingCallback implements CallbackToFutureAdapter.Resolver, ListenerSet.Event, OnApplyWindowInsetsListener {
    /**
     * No branch tests this value; it is passed as the first int to whichever handler runs.
     */
    public final int selector;
    public final Object target;

    public final int value;

    public ProcessingCallback(Object target, int i, int i2) {
        this.selector = i;
        this.target = target;
        this.value = i2;
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        int i = this.value;
        return DefaultSurfaceProcessor.e((DefaultSurfaceProcessor) this.target, this.selector, i, completer);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The listener arrives as an Object and is cast to AnalyticsListener, while the stored
        // event time and both ints are passed unchanged on every call.
        AnalyticsListener listener = (AnalyticsListener) obj;
        DefaultAnalyticsCollector.b0((AnalyticsListener.EventTime) this.target, this.selector, this.value, listener);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Returns whatever insets the handler produces, without consuming or changing them here.
        return SearchView.b((ViewGroup.MarginLayoutParams) this.target, this.selector, this.value, view, windowInsetsCompat);
    }
}
