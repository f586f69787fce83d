/*
 * Request listener whose four callbacks, start, success, error and cancel, all have empty bodies;
 * the class holds no state, so the single INSTANCE can be shared, and FetchContinuation keeps a
 * field of this type.
 */
package app.imageload;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class NoOpListener implements ImageRequest.Listener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override // coil.request.ImageRequest.Listener
    public void onCancel(ImageRequest request) {
    }

    @Override // coil.request.ImageRequest.Listener
    public void onError(ImageRequest request, ErrorResult errorResult) {
    }

    @Override // coil.request.ImageRequest.Listener
    public void onStart(ImageRequest request) {
    }

    @Override // coil.request.ImageRequest.Listener
    public void onSuccess(ImageRequest request, SuccessResult result) {
    }
}
