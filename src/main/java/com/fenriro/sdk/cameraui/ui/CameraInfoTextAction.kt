/*
 * Pushes each incoming debug message string to the camera overlay view as its camera info text.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class CameraInfoTextAction(private val binding: FragmentCameraBinding) :
    Function1<String, Unit> {
    override fun invoke(debugMessage: String) {
        binding.cameraOverlayView.setCameraInfoText(debugMessage)
    }
}
