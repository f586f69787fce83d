/*
 * Receives render frame-rate values, logs each at debug level under the CameraFragment tag, and
 * passes it unchanged to the overlay's setRenderFps.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class CameraRenderFpsListener(
    private val binding: FragmentCameraBinding
) : (Int) -> Unit {
    override fun invoke(fps: Int) {
        Log.d("CameraFragment", "Camera render fps = $fps")
        binding.cameraOverlayView.setRenderFps(fps)
    }
}
