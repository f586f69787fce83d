/*
 * Holds a search request's page parameters and title; both are required and non-null.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequestParams(
    @Json(name = "page")
    val page: PageParams,
    @Json(name = "title")
    val title: String
)
