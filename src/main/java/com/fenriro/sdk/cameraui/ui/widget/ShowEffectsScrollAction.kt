/*
 * Scrolls the overlay's effects list to the new effects. For a color effect with LUT intensity
 * enabled, it also turns LUT progress on or off by whether an AR effect is checked.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.core.effects.CheckableArEffect

internal class ShowEffectsScrollAction(
    val overlayView: CameraOverlayView,
    val newEffects: List<CheckableArEffect>,
    val isCameraViewStateChanged: Boolean,
    val isColorEffect: Boolean
) : Function0<Unit> {

    override fun invoke() {
        overlayView.scrollToEffect(newEffects, isCameraViewStateChanged)

        if (isColorEffect && overlayView.isLutIntensityEnabled) {
            overlayView.enableLutProgress(overlayView.effectsAdapter.isArEffectChecked())
        }
    }
}
