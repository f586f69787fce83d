/*
 * Receives the measured camera frame rate, logs it under the CameraFragment tag, then shows it on
 * the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class CameraFpsAction(private val binding: FragmentCameraBinding) :
    Function1<Int, Unit> {
    override fun invoke(fps: Int) {
        Log.d("CameraFragment", "Camera frames fps = $fps")
        binding.cameraOverlayView.setCameraFps(fps)
    }
}
