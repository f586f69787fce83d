/*
 * Reports whether a mask is applied by passing the flag on to the camera overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class MaskAppliedAction(private val binding: FragmentCameraBinding) :
    Function1<Boolean, Unit> {
    override fun invoke(applied: Boolean) {
        binding.cameraOverlayView.setMaskApplied(applied)
    }
}
