/*
 * Stores a processor and a request and serves two roles. As a resolver it hands them with the
 * completer to InternalImageProcessor.a. As a transformation listener it passes them with each
 * update to DefaultSurfaceProcessor.f. Each method casts the fields to its own types, so they must
 * match the role used.
 */
package androidx.camera.core.processing;

import androidx.camera.core.ImageProcessor;
import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SurfaceProcessingListener implements SurfaceRequest.TransformationInfoListener, CallbackToFutureAdapter.Resolver {
    /**
     * No type is fixed here, and a wrong object only fails when a callback casts it.
     */
    public final Object processor;
    public final Object request;

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return InternalImageProcessor.a((InternalImageProcessor) this.processor, (ImageProcessor.Request) this.request, completer);
    }

    public SurfaceProcessingListener(Object obj, Object obj2) {
        this.processor = obj;
        this.request = obj2;
    }

    @Override // androidx.camera.core.SurfaceRequest.TransformationInfoListener
    public final void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        // Called with every transformation update, and each call passes the same stored processor
        // and request.
        DefaultSurfaceProcessor.f((DefaultSurfaceProcessor) this.processor, (SurfaceRequest) this.request, transformationInfo);
    }
}
