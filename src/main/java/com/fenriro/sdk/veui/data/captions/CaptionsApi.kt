package com.fenriro.sdk.veui.data.captions

import gv.Response
import jv.Body
import jv.GET
import jv.Header
import jv.Headers
import jv.PUT
import jv.Query
import jv.Url
import okhttp3.RequestBody

interface CaptionsApi {

    /**
     * For upload the API key goes in "key". Transcribe uses "key" for the location.
     */
    @Headers("Content-Type: video/mp4")
    @PUT
    suspend fun upload(
        @Url baseUrl: String,
        @Header("Content-Language") languageCode: String,
        @Query("key") apiKey: String,
        @Body body: RequestBody,
    ): Response<Void>

    /**
     * The location is the upload's x-transcribe-id value.
     */
    @GET
    suspend fun transcribe(
        @Url baseUrl: String,
        @Query("api_key") apiKey: String,
        @Query("key") location: String,
        @Query("keep_alive") keepAlive: String,
    ): Response<CaptionsApiResponse>
}
