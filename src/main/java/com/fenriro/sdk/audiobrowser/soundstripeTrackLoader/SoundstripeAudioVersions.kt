/*
 * Holds a track's audio file references: mp3 is a required String, and wav may be null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeAudioVersions(
        @Json(name = "mp3")
        val mp3: String,
        @Json(name = "wav")
        val wav: String?
)
