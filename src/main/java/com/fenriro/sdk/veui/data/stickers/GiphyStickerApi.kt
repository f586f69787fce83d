/*
 * Declares the sticker calls as Retrofit suspend functions. Trending and search resolve under the
 * base URL and parse into StickerResponse, and the download returns the raw body.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

internal interface GiphyStickerApi {

    @GET("trending")
    suspend fun getTrending(
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse

    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse

    /**
     * An absolute fileUrl bypasses the base URL entirely.
     */
    @GET
    suspend fun downloadStickerFile(@Url fileUrl: String): ResponseBody

    companion object {
        const val DEFAULT_LIMIT: Int = 50
    }
}
