/*
 * Reply to GetPlayMusic; either data or error may be absent, so both are nullable.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPlayMusicResponse(
    @Json(name = "data")
    val data: Data?,
    @Json(name = "error")
    val error: Error?
)
