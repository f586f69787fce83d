/*
 * Supplies the list of appearances for interactions on video: an interface, and a same-named
 * factory function that returns an anonymous implementation.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.Gradient
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * The appearances an interaction on video can be given.
 */
internal interface InteractionOnVideoAppearanceParamsProvider {
    fun provideAppearanceParams(): List<InteractionOnVideoAppearanceParams>
}

/**
 * One appearance per [Gradient]: white text on the gradient, dark text on the white one.
 */
internal fun InteractionOnVideoAppearanceParamsProvider(): InteractionOnVideoAppearanceParamsProvider =
    object : InteractionOnVideoAppearanceParamsProvider {
        // Builds a fresh list on each call, one entry per Gradient constant in declaration order;
        // only WHITE gets the gray hint, black text and neutralLight answer background, and every
        // other gradient gets the translucent light hint with white text and white answer
        // background.
        override fun provideAppearanceParams(): List<InteractionOnVideoAppearanceParams> =
            Gradient.values().map { gradient ->
                val onWhite = gradient == Gradient.WHITE
                InteractionOnVideoAppearanceParams(
                    bgType = Background.Gradient(gradient.startColorRes, gradient.endColorRes),
                    hintTextColor = if (onWhite) R.color.text_on_video_gray else R.color.neutralLightOpacity70,
                    textColor = if (onWhite) R.color.text_on_video_black else R.color.text_on_video_white,
                    answerBgColor = if (onWhite) R.color.neutralLight else R.color.text_on_video_white
                )
            }
    }
