/*
 * Links a track id to its timed visual effects, without track metadata.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutThemeWithTrackId(
    val trackId: String,
    val effects: List<VisualTimedEffect>
)
