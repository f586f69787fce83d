/*
 * Gradient presets for elements drawn over video, each a pair of color resources for the
 * gradient's start and end.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.R

/**
 * Color scheme representing different samples of gradients.
 *
 */
internal enum class Gradient(
    @ColorRes val startColorRes: Int,
    @ColorRes val endColorRes: Int
) {

    ORANGE(R.color.interaction_on_video_orange_dark, R.color.interaction_on_video_orange_light),
    BLACK(R.color.interaction_on_video_black_dark, R.color.interaction_on_video_black_light),
    /**
     * From BLUE on, the start is the light shade and the end the dark one, the reverse of ORANGE
     * and BLACK.
     */
    BLUE(R.color.interaction_on_video_blue_light, R.color.interaction_on_video_blue_dark),
    PURPLE(R.color.interaction_on_video_purple_light, R.color.interaction_on_video_purple_dark),
    PINK(R.color.interaction_on_video_pink_light, R.color.interaction_on_video_pink_dark),
    /**
     * Both ends are white, so this draws as a flat color.
     */
    WHITE(R.color.white, R.color.white)

}
