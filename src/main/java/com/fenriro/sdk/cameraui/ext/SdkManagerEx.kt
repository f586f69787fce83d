/*
 * Extensions on SdkManager that remove the LUT or the loaded effect singly, or reset facing,
 * flash, LUT and effect together.
 */
package com.fenriro.sdk.cameraui.ext

import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.SdkManager

internal fun SdkManager.cancelLut() {
    setLutEffect(null)
}

internal fun SdkManager.cancelMask() {
    unloadEffect()
}

internal fun SdkManager.release() {
    // clean all visual changes
    setCameraFacing(CameraFacing.BACK)
    setFlashEnabled(false)
    setLutEffect(null)
    unloadEffect()
}
