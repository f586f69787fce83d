/*
 * Mutable timeline effect span between two positions, with its color.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt

data class TimeLineEntryPosition(
    var startPosition: Float,
    var endPosition: Float,
    @ColorInt var colorInt: Int
)
