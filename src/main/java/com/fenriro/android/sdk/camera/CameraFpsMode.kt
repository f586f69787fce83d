package com.fenriro.android.sdk.camera

/**
 * Frame rate of the camera preview: ADAPTIVE takes the widest range the camera offers with the
 * highest upper bound, FIXED asks for a constant 30 fps.
 */
enum class CameraFpsMode {
    ADAPTIVE,
    FIXED;

    companion object {
        @JvmStatic
        fun defaultMode(): CameraFpsMode = ADAPTIVE
    }
}
