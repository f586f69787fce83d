/*
 * Holds one effect as read from remote JSON, mapping the capitalised keys URL, Preview and ETag;
 * only type may be null.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteEffect(
    @field:Json(name = "URL") val url: String,
    @field:Json(name = "Preview") val preview: String,
    @field:Json(name = "ETag") val eTag: String,
    @field:Json(name = "type") val arType: String?,
)
