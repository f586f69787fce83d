/*
 * Holds a group of named links read with Moshi. self is a required String, while first, prev,
 * next, last and the SoundstripeLinksMeta object may be null.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeLinks(
        @Json(name = "self")
        val self: String,
        @Json(name = "first")
        val first: String?,
        @Json(name = "prev")
        val prev: String?,
        @Json(name = "next")
        val next: String?,
        @Json(name = "last")
        val last: String?,
        @Json(name = "meta")
        val meta: SoundstripeLinksMeta?
)
