/*
 * Runs one of two actions on a DeferrableSurface when executed: closing it or releasing one use.
 */
package androidx.camera.core.processing;

import androidx.camera.core.impl.DeferrableSurface;

public final class DeferrableSurfaceRunnable implements Runnable {
    public final int selector;
    public final DeferrableSurface target;

    public DeferrableSurfaceRunnable(DeferrableSurface deferrableSurface, int i) {
        this.selector = i;
        this.target = deferrableSurface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        // Only selector 0 closes the surface, and every other value, negative ones included,
        // decrements the use count instead.
        if (i == 0) {
            this.target.close();
        } else {
            this.target.decrementUseCount();
        }
    }
}
