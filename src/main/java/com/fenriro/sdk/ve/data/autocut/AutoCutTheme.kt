/*
 * Pairs one audio track's metadata with its timed visual effects.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutTheme(
    val trackId: String,
    val trackName: String,
    val subtitle: String,
    val trackArtist: String,
    val trackCoverUrl: String,
    val trackUrl: String,
    val trackDuration: Long,
    val effects: List<VisualTimedEffect>
) {
    override fun toString(): String {
        // Prints only the track id and each effect's start, end and drawable.
        return "audio track id $trackId effects   " +
                "${effects.map { it.startTotal.toString() + " - " + it.endTotal + " " + it.drawable }}"
    }
}
