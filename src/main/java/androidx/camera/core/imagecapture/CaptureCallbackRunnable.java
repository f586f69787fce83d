/*
 * Turns an image-capture delivery into a Runnable: the constructor stores a target, an argument
 * and a selector, and run later casts both objects and calls the static handler the selector
 * picks. The selector fixes the expected types: 0 to 3 need a ProcessingRequest target, 4 needs a
 * TakePictureManagerImpl, and 5 and above need a TakePictureRequest.
 */
package androidx.camera.core.imagecapture;

import android.graphics.Bitmap;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

/** Runnable that delivers a capture result or error to the callback chosen by the selector. */
public final class CaptureCallbackRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public final Object argument;

    /**
     * The parameter order differs from the field order, because the selector comes last.
     */
    public CaptureCallbackRunnable(Object obj, Object obj2, int i) {
        this.selector = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A target or argument whose type does not match the branch throws ClassCastException only
        // when run executes, not at construction.
        switch (this.selector) {
            case 0:
                ProcessingNode.g((ProcessingRequest) this.target, (ImageCaptureException) this.argument);
                return;
            case 1:
                ProcessingNode.c((ProcessingRequest) this.target, (ImageProxy) this.argument);
                return;
            case 2:
                ProcessingNode.a((ProcessingRequest) this.target, (ImageCapture.OutputFileResults) this.argument);
                return;
            case 3:
                ProcessingNode.f((ProcessingRequest) this.target, (Bitmap) this.argument);
                return;
            case 4:
                TakePictureManagerImpl.a((TakePictureManagerImpl) this.target, (RequestWithCallback) this.argument);
                return;
            case 5:
                TakePictureRequest.c((TakePictureRequest) this.target, (ImageProxy) this.argument);
                return;
            case 6:
                TakePictureRequest.d((TakePictureRequest) this.target, (Bitmap) this.argument);
                return;
            case 7:
                TakePictureRequest.b((TakePictureRequest) this.target, (ImageCapture.OutputFileResults) this.argument);
                return;
            // Selector 8 and any unlisted value land here and treat the argument as an
            // ImageCaptureException.
            default:
                TakePictureRequest.a((TakePictureRequest) this.target, (ImageCaptureException) this.argument);
                return;
        }
    }
}
