package com.fenriro.android.sdk.camera

/**
 * The camera device as the SDK drives it. Every call runs on the thread that made the controller.
 */
interface CameraController {
    fun prepare()
    fun openCameraAndStartPreview(cameraFacing: CameraFacing, zoomPos: Int, useFlash: Boolean)
    fun stopPreviewAndCloseCamera()
    fun setFpsMode(fpsMode: CameraFpsMode)
    fun setFlashEnabled(isEnable: Boolean)
    fun setAePoint(x: Float, y: Float, w: Int, h: Int, lockAE: Boolean)
    fun setAeLocked(isEnable: Boolean)
    fun setOptionEnabled(isEnable: Boolean)
    fun applyZoom(zoomPos: Int)
    fun requestHighResPhoto()
    fun reset()
    fun release()
}
