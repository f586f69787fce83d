package com.fenriro.sdk.core.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An EGL surface on a Surface (a view's or an encoder's input) or a SurfaceTexture. */
public class WindowSurface extends EglSurfaceBase {
    @Nullable
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface.
     */
    public WindowSurface(@NonNull EglCore eglCore, @NonNull Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(@NonNull EglCore eglCore, @NonNull SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
        mReleaseSurface = false;
    }

    @Override
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }
}
