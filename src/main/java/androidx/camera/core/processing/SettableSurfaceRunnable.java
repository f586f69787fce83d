/*
 * Runs one deferred action on a SettableSurface: closing it, releasing one use, or calling a
 * static handler.
 */
package androidx.camera.core.processing;

public final class SettableSurfaceRunnable implements Runnable {
    public final int selector;
    public final SurfaceEdge.SettableSurface target;

    public SettableSurfaceRunnable(SurfaceEdge.SettableSurface settableSurface, int i) {
        this.selector = i;
        this.target = settableSurface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        // Selector 0 closes the surface and 1 decrements the use count; 2 and every other value,
        // negative ones included, call SettableSurface.d.
        if (i == 0) {
            this.target.close();
        } else if (i == 1) {
            this.target.decrementUseCount();
        } else {
            SurfaceEdge.SettableSurface.d(this.target);
        }
    }
}
