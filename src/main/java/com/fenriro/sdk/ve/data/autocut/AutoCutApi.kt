package com.fenriro.sdk.ve.data.autocut

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * REST API implementation to get track data and track list from remote sources
 */
interface AutoCutApi {
    /**
     * Returns the raw OkHttp ResponseBody; the caller parses it and must close it to release the
     * connection.
     */
    @GET
    @Streaming
    suspend fun getData(@Url url: String): ResponseBody

    @POST
    suspend fun getTracks(
        @Url url: String,
        @Body ids: SelectedTracksRequestBody
    ): ResponseBody
}
