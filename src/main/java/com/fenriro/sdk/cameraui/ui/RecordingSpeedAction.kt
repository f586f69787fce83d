/*
 * Maps each incoming Speed value to a CameraSpeed through fromSpeed and sets the matching
 * recording speed icon on the overlay.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Speed

private class RecordingSpeedAction(
    private val binding: FragmentCameraBinding
) : Function1<Speed, Unit> {
    override fun invoke(speedValue: Speed) {
        binding.cameraOverlayView.setRecordingSpeedIcon(
            CameraSpeed.fromSpeed(speedValue)
        )
    }
}
