/*
 * Retrofit interface for the two caption calls, with each full URL passed at call time. upload
 * PUTs an MP4 body, and transcribe GETs the parsed result for a location.
 */
package com.fenriro.sdk.veui.data.captions

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url
import okhttp3.RequestBody

interface CaptionsApi {

    @Headers("Content-Type: video/mp4")
    @PUT
    suspend fun upload(
        @Url baseUrl: String,
        @Header("Content-Language") languageCode: String,
        @Query("key") apiKey: String,
        @Body body: RequestBody,
    ): Response<Void>

    /**
     * The query names differ from upload: here the API key goes as api_key and the location as
     * key, while upload sends the API key as key.
     */
    @GET
    suspend fun transcribe(
        @Url baseUrl: String,
        @Query("api_key") apiKey: String,
        @Query("key") location: String,
        @Query("keep_alive") keepAlive: String,
    ): Response<CaptionsApiResponse>
}
