/*
 * Asks arEffectHandler to cancel the active beauty effect; nothing else changes here.
 */
package com.fenriro.sdk.cameraui.ui

internal fun CameraViewModel.cancelBeautyEffectBody() {
    arEffectHandler.cancelBeautyEffect()
}
