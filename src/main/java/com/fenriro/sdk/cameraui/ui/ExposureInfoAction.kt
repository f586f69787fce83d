/*
 * Logs each exposure value pair and passes both values on to the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Log
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class ExposureInfoAction(private val binding: FragmentCameraBinding) :
    Function1<Pair<Int, Int>, Unit> {
    override fun invoke(captureInfo: Pair<Int, Int>) {
        // The first value is logged as ISO and the second as exposure time.
        Log.d("CameraFragment", "Camera iso = ${captureInfo.first} time = ${captureInfo.second}")
        binding.cameraOverlayView.setExposureInfo(captureInfo.first, captureInfo.second)
    }
}
