/*
 * Hands each list of checkable AR effects to the camera overlay. The second argument is true only
 * when the overlay's current view state differs from the state captured at construction.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class ArEffectsListListener(
    private val binding: FragmentCameraBinding,
    private val state: CameraViewState,
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(arEffects: List<CheckableArEffect>) =
        binding.cameraOverlayView.showEffects(
            arEffects,
            binding.cameraOverlayView.getCameraViewState() != state
        )
}
