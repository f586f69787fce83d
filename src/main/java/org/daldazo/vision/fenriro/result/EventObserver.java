/*
 * Passes Event content from a LiveData Observer to a Kotlin function. onChanged takes whatever
 * content getContentIfNotHandled returns and invokes the function with it, but skips a null event
 * or null content.
 */
package org.daldazo.vision.fenriro.result;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;


public final class EventObserver<T> implements Observer<Event<? extends T>> {
    /**
     * Held as Function1<T, Unit> so that invoke can take a plain T.
     */
    public final Function1<T, Unit> onEventUnhandledContent;

    public EventObserver(Function1<? super T, Unit> onEventUnhandledContent) {
        // Unchecked cast from the wildcard type. A function that accepts any supertype of T also
        // accepts T, so calls through the narrowed type stay valid.
        this.onEventUnhandledContent = (Function1<T, Unit>) onEventUnhandledContent;
    }

    /*
     * Passes the event's content on only if it has not been handled yet.
     */
    @Override
    public void onChanged(Event<? extends T> event) {
        T content;
        // The assignment inside the condition fetches the content once, and a null event or null
        // content ends the call without invoking the function.
        if (event == null || (content = event.getContentIfNotHandled()) == null) {
            return;
        }
        this.onEventUnhandledContent.invoke(content);
    }
}
