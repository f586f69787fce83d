/*
 * Request body carrying a list of ids, serialized under the JSON key "ids".
 */
package com.fenriro.sdk.ve.data.autocut

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectedTracksRequestBody(
    @Json(name = "ids") val ids : List<String>
)
