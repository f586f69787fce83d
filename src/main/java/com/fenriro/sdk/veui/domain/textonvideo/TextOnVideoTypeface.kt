/*
 * Pairs a display name with its loaded platform Typeface.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import android.graphics.Typeface

data class TextOnVideoTypeface(
    val name: String,
    val typeface: Typeface
)
