package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

/**
 * The typefaces offered for text on video; a text effect keeps the index of its typeface here.
 */
interface TextOnVideoTypefaceProvider {
    val textOnVideoTypefaceResources: List<TextOnVideoTypeface>
}
