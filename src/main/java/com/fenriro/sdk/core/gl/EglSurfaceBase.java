/*
 * Holds one EGLSurface made by a shared EglCore and routes every surface operation through that
 * core. A surface can be created only once, until releaseEglSurface resets the field to
 * EGL_NO_SURFACE. After that, a new window or offscreen surface may be created with the same core.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import androidx.annotation.NonNull;

/**
 * An EGL surface of an EglCore: a window or an offscreen pbuffer.
 */
public class EglSurfaceBase {
    @NonNull
    protected final EglCore mEglCore;
    @NonNull
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurfaceBase(@NonNull EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(@NonNull Object surface) {
        // Throws rather than overwrite the handle of a live surface, which could then never be
        // destroyed.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
    }

    public int getWidth() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
    }

    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
    }

    public void release() {
        // Only the surface is destroyed; the EglCore stays alive and remains the concern of
        // whoever created it.
        releaseEglSurface();
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }
}
