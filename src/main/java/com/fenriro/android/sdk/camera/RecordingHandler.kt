package com.fenriro.android.sdk.camera

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Commands for the camera on its thread. While a recording runs the exposure stays locked, so the
 * tap-to-meter region is kept for the whole recording.
 */
/** Made on the camera thread itself, after its looper is prepared. */
class RecordingHandler(thread: EncoderThread) : Handler(Looper.myLooper()!!) {

    private val threadRef = WeakReference(thread)

    private fun camera(block: CameraController.() -> Unit) {
        post { threadRef.get()?.camera?.block() }
    }

    fun setRecording(recording: Boolean) = camera { setAeLocked(recording) }

    fun openCamera(facing: CameraFacing, zoomPos: Int, useFlash: Boolean) =
        camera { openCameraAndStartPreview(facing, zoomPos, useFlash) }

    fun setFlashEnabled(enabled: Boolean) = camera { setFlashEnabled(enabled) }

    fun applyZoom(zoomPos: Int) = camera { applyZoom(zoomPos) }

    fun setAePoint(x: Float, y: Float, w: Int, h: Int) = camera { setAePoint(x, y, w, h, false) }

    fun setFpsMode(mode: CameraFpsMode) = camera { setFpsMode(mode) }

    fun requestHighResPhoto() = camera { requestHighResPhoto() }

    fun sendStop() = camera { stopPreviewAndCloseCamera() }

    /** Releases the camera, reports [done], then ends the thread. */
    fun sendShutdown(done: Runnable) {
        post {
            threadRef.get()?.camera?.release()
            done.run()
            looper.quit()
        }
    }
}

