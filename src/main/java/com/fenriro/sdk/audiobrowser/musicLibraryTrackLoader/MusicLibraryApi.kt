/*
 * Retrofit endpoints for the music library, each returning the raw ResponseBody for the caller to
 * parse. Every method receives its full target through @Url, which overrides the Retrofit base URL
 * per call. The paged listing calls send PageRequestParams as the JSON body and search sends
 * SearchRequestParams. The home page and favorite add or remove calls send only the URL.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MusicLibraryApi {

    @POST
    suspend fun requestHomePage(@Url homeUrl: String): ResponseBody

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    @POST
    suspend fun requestAllTracks(@Url tracksUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestGenres(@Url genresUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestGenreTracks(@Url genreTracksUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestCollections(@Url collectionsUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestCollectionTracks(@Url collectionTracksUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestRecentTracks(@Url recentTracksUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestFavoriteTracks(@Url favoriteTracksUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun searchTracks(@Url searchTracksUrl: String, @Body requestParams: SearchRequestParams): ResponseBody

    @POST
    suspend fun addFavoriteTrack(@Url addFavoriteUrl: String): ResponseBody

    @POST
    suspend fun removeFavoriteTrack(@Url removeFavoriteUrl: String): ResponseBody
}
