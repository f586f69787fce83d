/*
 * Describes one theme: a track's id, name, artist, URLs, subtitle and duration, plus its own list
 * of timed effect params.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

@Keep
data class SerializableAutoCutTheme(
        val trackId: String,
        val trackName: String,
        val trackArtist: String,
        val trackUrl: String,
        val trackCoverUrl: String,
        val subtitle: String,
        val trackDuration: Long,
        val effects: List<SerializableTimedEffectParams>
)
