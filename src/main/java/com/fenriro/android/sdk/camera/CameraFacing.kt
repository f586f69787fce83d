package com.fenriro.android.sdk.camera

import android.hardware.camera2.CameraCharacteristics

/**
 * The camera the SDK opens. NONE is set once the camera is stopped, so no reopen happens after it.
 */
enum class CameraFacing(val lensFacing: Int) {
    FRONT(CameraCharacteristics.LENS_FACING_FRONT),
    BACK(CameraCharacteristics.LENS_FACING_BACK),
    NONE(-1)
}
