package com.fenriro.sdk.player.render_thread;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.threads.BaseWorkThread;
import com.fenriro.sdk.internal.renderer.RenderHandler;

/**
 * The Player's render thread: it owns the GL context (current on a 1x1 offscreen surface) in which
 * the effect player draws, and runs the draw and other tasks its handler is sent.
 */
public class RenderThread extends BaseWorkThread<RenderHandler> {
    private EglCore mEglCore;
    private OffscreenSurface mSurface;

    public RenderThread() {
        super("RenderThread");
    }

    @NonNull
    @Override
    protected RenderHandler constructHandler() {
        return new RenderHandler(this);
    }

    @Override
    protected void preRunInit() {
        mEglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        mSurface = new OffscreenSurface(mEglCore, 1, 1);
        mSurface.makeCurrent();
    }

    @Override
    protected void postRunClear() {
        mEglCore.makeNothingCurrent();
        mSurface.release();
        mEglCore.release();
    }
}
