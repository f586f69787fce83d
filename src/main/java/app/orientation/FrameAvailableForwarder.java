/*
 * Adapts a SurfaceTexture frame callback into the renderer's frameAvailable flag. It only sets
 * that flag to true and does no rendering on the callback's thread.
 */
package app.orientation;

import android.graphics.SurfaceTexture;

public final class FrameAvailableForwarder implements SurfaceTexture.OnFrameAvailableListener {
    public final FrameRenderer renderer;

    public FrameAvailableForwarder(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.renderer.frameAvailable.set(true);
    }
}
