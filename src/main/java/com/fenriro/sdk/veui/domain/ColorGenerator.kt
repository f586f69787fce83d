package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt

/**
 * Gives a colour for a value, the same colour for equal values (masks on the timeline).
 */
interface ColorGenerator {
    @ColorInt
    fun generateColor(randomizer: Any): Int
}
