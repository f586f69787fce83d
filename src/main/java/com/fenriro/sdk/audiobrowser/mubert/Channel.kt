/*
 * Holds an integer channel_id and a string name, both required when parsed from JSON.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Channel(
    @Json(name = "channel_id")
    val channelId: Int,
    @Json(name = "name")
    val name: String
)
