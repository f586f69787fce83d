/*
 * Wraps a target, an int argument and a selector into a Runnable that calls one of two static
 * capture handlers when run.
 */
package androidx.camera.core.imagecapture;

/** Runnable that invokes one of two capture callbacks chosen by the selector. */
public final class CaptureDispatchRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public final int argument;

    /**
     * The selector is the last parameter, so swapping it with the int argument still compiles but
     * routes the call to the wrong handler.
     */
    public CaptureDispatchRunnable(Object obj, int i, int i2) {
        this.selector = i2;
        this.target = obj;
        this.argument = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                CaptureNode$1.b((CaptureNode$1) this.target, this.argument);
                return;
            // Any selector other than 0 lands here and needs a TakePictureRequest target.
            default:
                TakePictureRequest.e((TakePictureRequest) this.target, this.argument);
                return;
        }
    }
}
