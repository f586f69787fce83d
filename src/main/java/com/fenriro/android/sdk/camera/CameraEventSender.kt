package com.fenriro.android.sdk.camera

import com.fenriro.sdk.core.params.FullImageDataParams

/** What the camera device reports while it runs. */
interface CameraEventSender {
    fun resetState()
    fun sendCameraStatus(opened: Boolean)
    fun sendError(message: String)
    fun sendCameraInfo(info: String)
    fun sendFps(fps: Int)
    fun sendHighResPhoto(photo: FullImageDataParams)
    fun onFirstFrame()
}
