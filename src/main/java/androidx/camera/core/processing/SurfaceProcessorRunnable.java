/*
 * Carries a target and one argument into a Runnable that calls the surface-processing handler the
 * selector picks. Branches 0, 2 and 3 need a DefaultSurfaceProcessor target, 1 needs a
 * SurfaceOutputImpl with an AtomicReference, and 4 and above need a SurfaceProcessorWithExecutor.
 */
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

/** Runnable that invokes one of several surface processor callbacks chosen by the selector. */
public final class SurfaceProcessorRunnable implements Runnable {
    public final int selector;
    public final Object target;

    public final Object argument;

    /**
     * The selector is the last parameter, and both objects stay uncast until run.
     */
    public SurfaceProcessorRunnable(Object target, Object obj, int i) {
        this.selector = i;
        this.target = target;
        this.argument = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A target or argument of the wrong type for the branch throws ClassCastException only
        // when run executes.
        switch (this.selector) {
            case 0:
                DefaultSurfaceProcessor.a((DefaultSurfaceProcessor) this.target, (AutoValue_DefaultSurfaceProcessor_PendingSnapshot) this.argument);
                return;
            case 1:
                SurfaceOutputImpl.b((SurfaceOutputImpl) this.target, (AtomicReference) this.argument);
                return;
            case 2:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) this.target, (SurfaceRequest) this.argument);
                return;
            case 3:
                DefaultSurfaceProcessor.g((DefaultSurfaceProcessor) this.target, (SurfaceOutput) this.argument);
                return;
            case 4:
                SurfaceProcessorWithExecutor.b((SurfaceProcessorWithExecutor) this.target, (SurfaceRequest) this.argument);
                return;
            // Selector 5 and any unlisted value treat the argument as a SurfaceOutput.
            default:
                SurfaceProcessorWithExecutor.a((SurfaceProcessorWithExecutor) this.target, (SurfaceOutput) this.argument);
                return;
        }
    }
}
