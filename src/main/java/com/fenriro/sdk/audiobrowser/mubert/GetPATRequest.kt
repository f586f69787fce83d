/*
 * Groups the JSON shapes of a "GetServiceAccess" exchange. The request wraps custom_id, license
 * and token, and the response has data and error parts that may each be absent.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class GetPATRequest {
    @JsonClass(generateAdapter = true)
    data class GetPatRequestParams(
        @Json(name = "method")
        val method: String = "GetServiceAccess",
        @Json(name = "params")
        val params: RequestPATParams
    )

    @JsonClass(generateAdapter = true)
    class RequestPATParams(
        @Json(name = "custom_id")
        val customId: String,
        @Json(name = "license")
        val license: String,
        @Json(name = "token")
        val token: String
    )

    /**
     * Both fields are nullable, and nothing here requires exactly one of them to be set.
     */
    @JsonClass(generateAdapter = true)
    data class GetPatResponse(
        @Json(name = "data")
        val data: Data?,
        @Json(name = "error")
        val error: Error?
    )

    /**
     * Unlike in Error, code here is a string.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "code")
        val code: String,
        @Json(name = "text")
        val text: String,
        @Json(name = "pat")
        val pat: String
    )
}
