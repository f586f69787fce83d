/*
 * Open base holding one string serialized under JSON key "pat", so subclasses can reuse it.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseParams(
    @Json(name = "pat")
    val mubertPAT: String
)
