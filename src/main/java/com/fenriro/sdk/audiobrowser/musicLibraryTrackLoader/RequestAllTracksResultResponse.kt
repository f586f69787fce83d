/*
 * Wraps a single track page under the required JSON key "result".
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class RequestAllTracksResultResponse(

    @Json(name = "result")
    val result: RequestAllTracksResponse,
)
