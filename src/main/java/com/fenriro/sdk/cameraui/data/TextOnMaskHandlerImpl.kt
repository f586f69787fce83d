/*
 * Implements TextOnMaskHandler by passing text and its color to the AR effect handler and reading
 * the per-page color count from the camera config.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.TextOnMaskHandler

class TextOnMaskHandlerImpl(
    private val cameraConfig: CameraConfig,
    private val arEffectHandler: CameraAREffectHandler
) : TextOnMaskHandler {

    override fun applyText(text: String, textColor: Int) {
        arEffectHandler.applyTextToEffect(text, textColor)
    }

    override fun getColorCountPage(): Int = cameraConfig.textOnMaskColorCountOnPage
}
