/*
 * Forwards a color-effect URI from the view model to arEffectHandler's LUT application.
 */
package com.fenriro.sdk.cameraui.ui

internal fun CameraViewModel.applyLutEffectBody(colorEffectUri: String) {
    arEffectHandler.applyLutEffect(colorEffectUri)
}
