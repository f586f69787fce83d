/*
 * Reads the GL_RENDERER string by creating a temporary EGL context on its own worker thread.
 * startAndGetRenderer starts the thread, waits for it to be ready, then posts a message whose
 * handler shuts the thread down, while preRunInit builds the context and reads the string and
 * postRunClear tears the context down.
 */
package com.fenriro.sdk.core;

import android.opengl.GLES20;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurfaceBase;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.threads.BaseWorkThread;
import com.fenriro.sdk.internal.WeakHandler;

public class RendererDetectThread extends BaseWorkThread<RendererDetectThread.GLHandler> {
    public static class GLHandler extends WeakHandler<RendererDetectThread> {
        public GLHandler(@NonNull RendererDetectThread owner) {
            super(owner);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Any message, whatever its what value, shuts the owning thread down, and when
            // getThread gives null nothing happens.
            final RendererDetectThread thread = getThread();
            if (thread != null) {
                thread.shutdown();
            }
        }
    }

    @Nullable
    private EglCore mEglCore;
    @Nullable
    private EglSurfaceBase mSurface;

    @NonNull
    private String mRenderer = "";

    public RendererDetectThread() {
        super("GLDetectThread");
    }

    @Override
    @NonNull
    public GLHandler constructHandler() {
        return new GLHandler(this);
    }

    @Override
    public void postRunClear() {
        // Nothing is made current before the surface and context are released, and the surface is
        // released before the context that created it; either field may be null if preRunInit did
        // not finish.
        final EglCore eglCore = mEglCore;
        final EglSurfaceBase surface = mSurface;

        if (eglCore != null) {
            eglCore.makeNothingCurrent();
        }

        if (surface != null) {
            surface.release();
        }

        if (eglCore != null) {
            eglCore.release();
        }

        mEglCore = null;
        mSurface = null;
    }

    @Override
    public void preRunInit() {
        mEglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        // A small 128x128 offscreen surface is enough because nothing is drawn, but glGetString
        // needs a current context.
        mSurface = new OffscreenSurface(mEglCore, 128, 128);
        mSurface.makeCurrent();
        mRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        BnBGLUtils.checkGlErrorNoException("Create GL Context Thread = " + getName());
    }

    @NonNull
    public String startAndGetRenderer() {
        // The thread is started only once, and later calls go straight to posting the shutdown
        // message and returning the stored string.
        if (!mReady) {
            start();
            waitUntilReady();
        }

        mHandler.sendEmptyMessage(0);
        return mRenderer;
    }
}
