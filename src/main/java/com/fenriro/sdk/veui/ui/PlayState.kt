/*
 * Playback states, each carrying a theme attribute for its trimmer icon; USER_TRACKING_TIMELINE
 * has none.
 */
package com.fenriro.sdk.veui.ui

import androidx.annotation.AttrRes
import com.fenriro.sdk.veui.R

enum class PlayState(
    @AttrRes
    val iconAttrResId: Int?
) {
    PAUSED(R.attr.trimmer_icon_play),
    PLAYING(R.attr.trimmer_icon_pause),
    PLAYING_ALONG_WITH_EFFECT(R.attr.trimmer_icon_pause_with_effect),
    USER_TRACKING_TIMELINE(null)
}
