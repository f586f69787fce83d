package com.fenriro.android.sdk.camera

import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.threads.BaseWorkThread
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Writes one snapshot to [filename] as PNG. Its GL context shares textures with the render
 * thread's, so it reads the snapshot's texture through a framebuffer of its own; the render thread
 * frees the snapshot buffer afterwards.
 */
class SnapshotThread(
    private val renderEglCore: EglCore,
    private val renderHandler: RenderHandler,
    private val frameOutput: FrameOutput,
    private val filename: String
) : BaseWorkThread<SnapshotWriter>("SnapshotThread") {

    private lateinit var eglCore: EglCore
    private lateinit var surface: OffscreenSurface

    override fun preRunInit() {
        eglCore = EglCore(renderEglCore.eglContext, 0)
        surface = OffscreenSurface(eglCore, 1, 1)
        surface.makeCurrent()
    }

    override fun postRunClear() {
        surface.release()
        eglCore.release()
    }

    override fun constructHandler(): SnapshotWriter = SnapshotWriter(this)

    internal fun write(buffer: RenderBuffer) {
        val width = buffer.width
        val height = buffer.height
        val frameBuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, frameBuffers, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, buffer.textureId, 0)
        val pixels = ByteBuffer.allocateDirect(width * height * 4)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0)
        renderHandler.sendReleaseBuffer(buffer)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        pixels.rewind()
        bitmap.copyPixelsFromBuffer(pixels)
        try {
            FileOutputStream(filename).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            frameOutput.onSnapshotSaved(filename)
        } catch (e: IOException) {
            // The snapshot could not be written; the thread still ends normally.
        }
    }
}

/** Made on the snapshot thread itself; the thread ends once its snapshot is written. */
class SnapshotWriter(private val thread: SnapshotThread) : Handler(Looper.myLooper()!!) {

    fun saveSnapshot(buffer: RenderBuffer) {
        post {
            thread.write(buffer)
            looper.quit()
        }
    }

    fun sendShutdown() {
        post { looper.quit() }
    }
}
