package com.fenriro.sdk.cameraui.ext

import manager.CameraFacing
import manager.SdkManager

internal fun SdkManager.cancelLut() {
    setLut(null)
}

internal fun SdkManager.cancelMask() {
    unloadEffect()
}

/**
 * Restores the back camera, flash off, no LUT and no effect.
 */
internal fun SdkManager.release() {
    // clean all visual changes
    setCameraFacing(CameraFacing.BACK)
    setFlashEnabled(false)
    setLut(null)
    unloadEffect()
}
