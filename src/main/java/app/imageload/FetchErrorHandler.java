/*
 * Coroutine exception handler registered under CoroutineExceptionHandler.Key for an ImageFetcher;
 * handleException only calls getClass on the owner, so the exception is not rethrown, logged or
 * stored here.
 */
package app.imageload;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class FetchErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final ImageFetcher owner;

    public FetchErrorHandler(ImageFetcher imageFetcher) {
        super(CoroutineExceptionHandler.Key);
        this.owner = imageFetcher;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext context, Throwable exception) {
        this.owner.getClass();
    }
}
