/*
 * A Retrofit interface for two GET requests to the Giphy sticker API, a text search and a trending
 * feed, both paged by offset and limit. The trailing Continuation parameter and the Object return
 * follow the Kotlin coroutine convention, so callers use these as suspend functions that yield
 * GiphyData.
 */
package ly.img.android.pesdk.giphy.network;

import kotlin.coroutines.Continuation;

import ly.img.android.pesdk.giphy.data.GiphyData;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiphyEndpoints {

    /**
     * Same query parameters as the trending feed, plus the search text sent as "q".
     */
    @GET("v1/stickers/search")
    Object searchStickers(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("rating") String rating,
            @Query("lang") String lang,
            @Query("api_key") String apiKey,
            @Query("q") String query,
            Continuation<? super GiphyData> continuation
    );

    @GET("v1/stickers/trending")
    Object getTrendingStickerFeed(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("rating") String rating,
            @Query("lang") String lang,
            @Query("api_key") String apiKey,
            Continuation<? super GiphyData> continuation
    );

}
