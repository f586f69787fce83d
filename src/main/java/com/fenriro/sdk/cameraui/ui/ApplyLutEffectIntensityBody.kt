/*
 * Passes a LUT intensity value straight to arEffectHandler, with no clamping or checks here.
 */
package com.fenriro.sdk.cameraui.ui

internal fun CameraViewModel.applyLutEffectIntensityBody(intensity: Float) {
    arEffectHandler.applyLutEffectIntensity(intensity)
}
