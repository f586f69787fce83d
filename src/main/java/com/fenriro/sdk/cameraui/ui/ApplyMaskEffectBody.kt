/*
 * Hands the given ArEffect to arEffectHandler to apply as a mask.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

internal fun CameraViewModel.applyMaskEffectBody(arEffect: ArEffect) {
    arEffectHandler.applyMaskEffect(arEffect)
}
