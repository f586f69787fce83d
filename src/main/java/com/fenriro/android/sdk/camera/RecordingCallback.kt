package com.fenriro.android.sdk.camera

import android.graphics.Bitmap
import com.fenriro.sdk.core.params.FullImageDataParams

/** Camera and recording events, delivered on the main thread by [CallbackWrapper]. */
interface RecordingCallback {
    fun onRecordingChanged(started: Boolean)
    fun onCameraStatus(opened: Boolean)
    fun onCameraError(error: Exception)
    fun onCameraInfo(info: String)
    fun onCameraFps(fps: Int)
    fun onHighResPhoto(photo: FullImageDataParams)
    fun onPhotoTaken(photo: Bitmap)
}
