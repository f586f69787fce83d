/*
 * Defers one of two static SurfaceEdge handlers into a Runnable bound to a single edge.
 */
package androidx.camera.core.processing;

public final class SurfaceEdgeRunnable implements Runnable {
    public final int selector;
    public final SurfaceEdge target;

    public SurfaceEdgeRunnable(SurfaceEdge surfaceEdge, int i) {
        this.selector = i;
        this.target = surfaceEdge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.selector;
        // Selector 0 calls SurfaceEdge.a, and every other value calls SurfaceEdge.b.
        if (i == 0) {
            SurfaceEdge.a(this.target);
        } else {
            SurfaceEdge.b(this.target);
        }
    }
}
