/*
 * Forwards each mute-microphone flag it receives to the camera overlay view unchanged.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class MuteMicEnabledAction(private val binding: FragmentCameraBinding) :
    Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        binding.cameraOverlayView.setMuteMicEnabled(enabled)
    }
}
