/*
 * Picks the camera facing to open. When saving the last facing is enabled, the stored preference
 * is read, with the start-front-first flag as the fallback. Otherwise that flag alone decides.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.android.sdk.camera.CameraFacing

class CameraFacingManager(private val cameraConfig: CameraConfig, private val cameraPreference: CameraPreference) {
    var lastFacing: CameraFacing
        get() = run {
            // With saving disabled and start-front-first true, the result is FRONT whatever was
            // stored.
            val isFrontFacing = if (cameraConfig.isSaveLastCameraFacing) {
                cameraPreference.isFacingFront(cameraConfig.isStartFrontFacingFirst)
            } else {
                cameraConfig.isStartFrontFacingFirst
            }
            return@run if (isFrontFacing) CameraFacing.FRONT else CameraFacing.BACK
        }
        set(value) {
            cameraPreference.setFacingFront(value == CameraFacing.FRONT)
        }
}
