/*
 * Declares the Retrofit endpoints: four JSON POST calls, each named by a path relative to the base
 * URL, plus one streamed GET of any file URL. All of them are suspend functions.
 */
package com.fenriro.sdk.audiobrowser.mubert

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MubertApi {

    @POST("GetServiceAccess")
    suspend fun getPAT(
        @Body requestParams: GetPATRequest.GetPatRequestParams
    ): GetPATRequest.GetPatResponse

    @POST("GetPlayMusic")
    suspend fun loadChannels(
        @Body requestParams: GetPlayMusicRequestParams
    ): GetPlayMusicResponse

    @POST("RequestTrack")
    suspend fun requestTracks(
        @Body requestParams: RequestTrackRequestParams
    ): RequestTrackResponse

    @POST("TrackStatus")
    suspend fun getTrackStatus(
        @Body requestParams: TrackStatusRequestParams
    ): TrackStatusResponse

    @GET
    @Streaming
    suspend fun downloadFile(
        @Url fileUrl: String
    ): ResponseBody
}
