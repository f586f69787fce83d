package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoColor

/**
 * The default palette: the selectable [TextOnVideoColor]s, each paired with its most contrasting
 * colour for the text background.
 */
internal fun TextOnVideoColorProvider(): TextOnVideoColorProvider = object : TextOnVideoColorProvider {
    override val defaultForegroundColorResource: Int = TextOnVideoColor.DEFAULT_FOREGROUND.colorRes

    override fun findColorResource(colorRes: Int, isForForeground: Boolean): Int =
        TextOnVideoColor.findByColor(colorRes, TextOnVideoColor.DEFAULT_FOREGROUND)
            .getPairColor(isForForeground).colorRes

    override val textColorResourcesList: List<Int> = TextOnVideoColor.availableColors.map { it.colorRes }
}
