/*
 * Wraps PageParams under a "page" key to form the body of paged requests.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageRequestParams(
    @Json(name = "page")
    val page: PageParams
)
