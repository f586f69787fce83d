/*
 * Runs work on a new thread inside a freshly made EGL context with no surface bound, then unbinds
 * and destroys that context and releases EGL thread state, even when work throws.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.opengl.EGL14
import com.fenriro.sdk.core.gl.EglCore

class AutoCutRenderThread(work: () -> Unit) : Thread({
    EglCore(null, EglCore.FLAG_TRY_GLES3).makeCurrent(EGL14.EGL_NO_SURFACE)
    val display = EGL14.eglGetCurrentDisplay()
    val context = EGL14.eglGetCurrentContext()
    try {
        work.invoke()
    } finally {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
    }
})
