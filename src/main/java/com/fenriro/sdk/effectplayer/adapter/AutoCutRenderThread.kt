package com.fenriro.sdk.effectplayer.adapter

import android.opengl.EGL14
import com.fenriro.sdk.core.gl.EglCore

class AutoCutRenderThread(work: () -> Unit) : Thread({
    /**
     * Work runs only after an EGL context is current on this thread, with no surface bound.
     */
    EglCore(null, 2).makeCurrent(EGL14.EGL_NO_SURFACE)
    work.invoke()
})
