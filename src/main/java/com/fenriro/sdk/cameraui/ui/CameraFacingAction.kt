/*
 * A callback that passes each new camera facing value straight to the camera overlay view held by
 * the fragment binding.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

private class CameraFacingAction(private val binding: FragmentCameraBinding) :
    Function1<CameraFacing, Unit> {
    override fun invoke(newFacing: CameraFacing) {
        binding.cameraOverlayView.setCameraFacing(newFacing)
    }
}
