package com.fenriro.android.sdk.camera

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.params.FullImageDataParams

/**
 * Passes the camera thread's events and the render thread's results to the [RecordingCallback] on
 * the main thread. resetState forgets the camera status, so the next status is always delivered.
 */
class CallbackWrapper(private val callback: RecordingCallback?) : CameraEventSender {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var cameraOpened: Boolean? = null

    override fun resetState() {
        cameraOpened = null
    }

    override fun sendCameraStatus(opened: Boolean) {
        if (cameraOpened == opened) return
        cameraOpened = opened
        post { onCameraStatus(opened) }
    }

    override fun sendError(message: String) = onError(IllegalStateException(message))

    override fun sendCameraInfo(info: String) = post { onCameraInfo(info) }

    override fun sendFps(fps: Int) = post { onCameraFps(fps) }

    override fun sendHighResPhoto(photo: FullImageDataParams) = post { onHighResPhoto(photo) }

    override fun onFirstFrame() = sendCameraStatus(true)

    fun onError(error: Exception) = post { onCameraError(error) }

    fun onPhotoTaken(photo: Bitmap) = post { onPhotoTaken(photo) }

    fun notifyRecordingChanged(started: Boolean) = post { onRecordingChanged(started) }

    private fun post(block: RecordingCallback.() -> Unit) {
        val target = callback ?: return
        mainHandler.post { target.block() }
    }
}
