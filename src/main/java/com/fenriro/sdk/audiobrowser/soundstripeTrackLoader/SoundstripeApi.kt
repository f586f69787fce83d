/*
 * Declares Retrofit calls for listing, searching and downloading tracks; listing and searching
 * return a parsed SoundstripeResponse for one page chosen by number and size.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SoundstripeApi {

    @GET("/v1/songs?include=songs.audio_files")
    suspend fun getTracks(
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int
    ): SoundstripeResponse

    @GET("/v1/songs?")
    suspend fun searchTracks(
        @Query("filter[q]") query: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int
    ): SoundstripeResponse

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}
