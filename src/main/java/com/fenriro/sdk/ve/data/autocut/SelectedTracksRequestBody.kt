package com.fenriro.sdk.ve.data.autocut

import moshi.Json
import moshi.JsonClass

/**
 * Serialized as {"ids": [...]}; the adapter rejects a missing or null list.
 */
@JsonClass(generateAdapter = true)
data class SelectedTracksRequestBody(
    @Json(name = "ids") val ids : List<String>
)
