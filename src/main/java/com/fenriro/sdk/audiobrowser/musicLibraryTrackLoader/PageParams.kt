/*
 * Holds a page number and a page size, serialized as "number" and "size". size defaults to 500
 * when it is omitted.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageParams(
    @Json(name = "number")
    val pageNumber: Int,
    @Json(name = "size")
    val size: Int = 500
)
