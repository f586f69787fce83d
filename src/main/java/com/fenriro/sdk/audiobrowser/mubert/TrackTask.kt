/*
 * One task from a status reply; all four JSON members are required, non-null and named differently
 * from the properties.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackTask(
    @Json(name = "task_id") val taskId: String,
    @Json(name = "task_status_code") val statusCode: Int,
    @Json(name = "task_status_text") val statusName: String,
    @Json(name = "download_link") val url: String
)
