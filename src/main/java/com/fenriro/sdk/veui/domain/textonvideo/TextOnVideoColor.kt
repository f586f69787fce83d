package com.fenriro.sdk.veui.domain.textonvideo

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.R

/**
 * Each entry wraps a color resource ID; findByColor maps a stored ID back to its entry.
 */
enum class TextOnVideoColor(@ColorRes val colorRes: Int) {
    WHITE(R.color.text_on_video_white),
    BLACK(R.color.text_on_video_black),
    YELLOW(R.color.text_on_video_yellow),
    RED(R.color.text_on_video_red),
    BLUE(R.color.text_on_video_blue),
    GREEN_NEON(R.color.text_on_video_greenNeon),
    DARK_BLUE(R.color.text_on_video_darkBlue),
    PURPLE(R.color.text_on_video_purple),
    MINT_GREEN(R.color.text_on_video_mintGreen),
    LIGHT_RED(R.color.text_on_video_lightRed),
    MAIN_GRAY(R.color.text_on_video_mainGray),
    /**
     * TRANSPARENT has no key in either pair map, so getPairColor on it throws
     * NoSuchElementException.
     */
    TRANSPARENT(R.color.text_on_video_transparent),
    PINK(R.color.text_on_video_pink),
    BROWN(R.color.text_on_video_brown),
    GRAY(R.color.text_on_video_gray);

    /**
     * Get color pair for the given [TextOnVideoColor].
     * @param isForForeground Whether color for foreground is needed. Color for background otherwise.
     * @return [TextOnVideoColor] of the reference color. Throws [NoSuchElementException] if there is no such pair.
     */
    fun getPairColor(isForForeground: Boolean): TextOnVideoColor =
        (if (isForForeground) foregroundColorPairs else backgroundColorPairs).getValue(this)

    /**
     * availableColors leaves out TRANSPARENT, MAIN_GRAY and BROWN, yet all three except
     * TRANSPARENT still have pairs, so values restored by findByColor can be paired. Every
     * foreground pair is TRANSPARENT, while background pairs are WHITE or BLACK:
     * YELLOW.getPairColor(false) gives BLACK, and YELLOW.getPairColor(true) gives TRANSPARENT.
     */
    companion object {
        /**
         * Default color for foreground.
         */
        val DEFAULT_FOREGROUND = WHITE

        /**
         * Colors available for selection.
         */
        val availableColors: Array<TextOnVideoColor> =
            arrayOf(
                DEFAULT_FOREGROUND,
                BLACK,
                RED,
                BLUE,
                PURPLE,
                GREEN_NEON,
                YELLOW,
                LIGHT_RED,
                MINT_GREEN,
                DARK_BLUE,
                PINK,
                GRAY
            )

        // pair colors when used for foreground
        private val foregroundColorPairs: Map<TextOnVideoColor, TextOnVideoColor> = mapOf(
            WHITE to TRANSPARENT,
            BLACK to TRANSPARENT,
            RED to TRANSPARENT,
            BLUE to TRANSPARENT,
            PURPLE to TRANSPARENT,
            GREEN_NEON to TRANSPARENT,
            YELLOW to TRANSPARENT,
            LIGHT_RED to TRANSPARENT,
            MINT_GREEN to TRANSPARENT,
            DARK_BLUE to TRANSPARENT,
            PINK to TRANSPARENT,
            MAIN_GRAY to TRANSPARENT,
            BROWN to TRANSPARENT,
            GRAY to TRANSPARENT,
        )

        // most contrasting colors for background
        private val backgroundColorPairs: Map<TextOnVideoColor, TextOnVideoColor> = mapOf(
            WHITE to BLACK,
            BLACK to WHITE,
            RED to WHITE,
            BLUE to WHITE,
            PURPLE to WHITE,
            GREEN_NEON to WHITE,
            YELLOW to BLACK,
            LIGHT_RED to WHITE,
            MINT_GREEN to WHITE,
            DARK_BLUE to WHITE,
            PINK to WHITE,
            MAIN_GRAY to WHITE,
            BROWN to BLACK,
            GRAY to WHITE,
        )

        /**
         * Find [TextOnVideoColor] by its color resource ID.
         * @param colorRes ID of color resource.
         * @param defaultColor Color to return if [colorRes] does not have any valid [TextOnVideoColor].
         * @return [TextOnVideoColor] that corresponds to [colorRes]. If there is no such color, [defaultColor] is returned.
         */
        fun findByColor(
            @ColorRes colorRes: Int,
            defaultColor: TextOnVideoColor
        ): TextOnVideoColor {
            // The first entry in declaration order with a matching ID wins. For example,
            // findByColor(R.color.text_on_video_yellow, WHITE) returns YELLOW, and an unknown ID
            // returns WHITE.
            return values().find { it.colorRes == colorRes } ?: defaultColor
        }
    }
}
