/*
 * Wraps the music library API in suspend functions. Each builds a paged request body, fetches a
 * raw ResponseBody through musicLibraryApiService, and parses it with org.json into domain
 * objects. Every public method runs inside makeSafeApiCall, which moves the work to the IO
 * dispatcher and turns thrown exceptions into Result.Failure carrying a TrackLoadingException, so
 * callers receive a Result instead of an exception. Responses may or may not wrap their payload in
 * a "result" object, and each parser accepts both shapes. Track pages use
 * musicLibraryConfig.tracksPerPage, while favorites and category lists use fixed sizes.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.domain.CategoryType
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryHomePageData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTracksData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.mapToMusicLibraryTrack
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.getObjectOrNull
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * musicLibraryConfig supplies the URL templates, the tracks-per-page size and the favorites
 * switch.
 */
class MusicLibraryTrackLoader(
    private val musicLibraryApiService: MusicLibraryApiService,
    val musicLibraryConfig: MusicLibraryConfig
) {

    /**
     * The track id is formatted into addFavoriteTrackUrl. The response body is never read, so the
     * result is Data(true) when the call returns and a Failure when it throws.
     */
    suspend fun requestAddTrackToFavorites(data: MusicLibraryTrack): Result<Boolean> {
        return makeSafeApiCall {
            val requestUrl = String.format(musicLibraryConfig.addFavoriteTrackUrl, data.id)

            musicLibraryApiService.musicLibraryApi.addFavoriteTrack(requestUrl)

            Result.Data(true)
        }
    }

    /**
     * This mirrors requestAddTrackToFavorites, using removeFavoriteTrackUrl.
     */
    suspend fun requestRemoveTrackFromFavorites(data: MusicLibraryTrack): Result<Boolean> {
        return makeSafeApiCall {
            val requestUrl = String.format(musicLibraryConfig.removeFavoriteTrackUrl, data.id)

            musicLibraryApiService.musicLibraryApi.removeFavoriteTrack(requestUrl)

            Result.Data(true)
        }
    }

    /**
     * pageNumber is sent unchanged. The page to request next comes back in the returned nextPage.
     */
    suspend fun loadAllTracks(pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val body = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                )
            )

            val response: ResponseBody =
                musicLibraryApiService.musicLibraryApi.requestAllTracks(musicLibraryConfig.allTracksUrl, body)

            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    suspend fun loadTracks(category: MusicLibraryCategory, pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val body = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                )
            )

            // The category type chooses both the endpoint and the URL template, and any type other
            // than COLLECTION goes to the genre endpoint. The category title, not its id, is
            // formatted into the template.
            val response: ResponseBody = if (category.type == CategoryType.COLLECTION) {
                musicLibraryApiService.musicLibraryApi.requestCollectionTracks(
                    String.format(musicLibraryConfig.collectionTracksUrl, category.title),
                    body
                )
            } else {
                musicLibraryApiService.musicLibraryApi.requestGenreTracks(
                    String.format(musicLibraryConfig.genreTracksUrl, category.title),
                    body
                )
            }
            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    /**
     * Paging works as in loadAllTracks, but against recentTrackUrl.
     */
    suspend fun loadRecentTracks(pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val body = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                )
            )

            val response: ResponseBody =
                musicLibraryApiService.musicLibraryApi.requestRecentTracks(musicLibraryConfig.recentTrackUrl, body)

            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    suspend fun loadFavoriteTracks(): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            // When favorites are disabled, no request is made and an empty list with a null
            // nextPage is returned, so callers see an empty list instead of an error.
            if (musicLibraryConfig.isFavoritesEnabled.not()) {
                Log.w("MusicLibraryApi", "Cannot load favorite tracks: not enabled")
                return@makeSafeApiCall Result.Data(
                    MusicLibraryTracksData(
                        tracks = emptyList(),
                        nextPage = null
                    )
                )
            }

            // Favorites are fetched as a single page 1 of up to 10000 tracks instead of using
            // tracksPerPage.
            val body = PageRequestParams(
                page = PageParams(
                    pageNumber = 1,
                    size = FAVORITE_TRACKS_PER_PAGE_NUMBER
                )
            )

            val response: ResponseBody =
                musicLibraryApiService.musicLibraryApi.requestFavoriteTracks(musicLibraryConfig.favoriteTracksUrl, body)

            // isFavorite = true is passed to mapToMusicLibraryTrack for every parsed track.
            Result.Data(parseTracksResponse(response, KEY_TRACKS, isFavorite = true))
        }
    }

    suspend fun loadCollections(): Result<List<MusicLibraryCategory>> {
        return makeSafeApiCall {
            // Only page 1 is requested, and size falls back to the PageParams default of 500, so
            // at most one page of collections is loaded.
            val body = PageRequestParams(page = PageParams(pageNumber = 1))

            val response: ResponseBody = musicLibraryApiService.musicLibraryApi.requestCollections(
                musicLibraryConfig.collectionsUrl,
                body
            )

            // Each parsed playlist becomes a COLLECTION category. A missing "collections" array
            // gives an empty list.
            Result.Data(
                getCategoriesArray(response, KEY_COLLECTIONS)
                    .map {
                        MusicLibraryCategory(
                            id = it.id,
                            type = CategoryType.COLLECTION,
                            title = it.title,
                            imageUrl = it.imageUrl
                        )
                    }
            )
        }
    }

    /**
     * This works like loadCollections, but reads the "genres" key and tags each category as GENRE.
     */
    suspend fun loadGenres(): Result<List<MusicLibraryCategory>> {
        return makeSafeApiCall {
            val body = PageRequestParams(page = PageParams(pageNumber = 1))

            val response: ResponseBody = musicLibraryApiService.musicLibraryApi.requestGenres(
                musicLibraryConfig.genresUrl,
                body
            )

            Result.Data(
                getCategoriesArray(response, KEY_GENRES).map {
                    MusicLibraryCategory(
                        id = it.id,
                        type = CategoryType.GENRE,
                        title = it.title,
                        imageUrl = it.imageUrl
                    )
                }
            )
        }
    }

    suspend fun loadHomePage(): Result<MusicLibraryHomePageData> {
        return makeSafeApiCall {
            val response: ResponseBody = musicLibraryApiService.musicLibraryApi.requestHomePage(
                musicLibraryConfig.homeUrl
            )

            // The payload is taken from "result" when that key is present, otherwise from the top
            // level. Invalid JSON throws JSONException, which makeSafeApiCall reports as Unknown.
            val result = JSONObject(response.string()).let { receivedObject ->
                if (receivedObject.has(KEY_RESULT)) {
                    receivedObject.getJSONObject(KEY_RESULT)
                } else {
                    receivedObject
                }
            }

            // This call requires all three home arrays, so a response missing any of them fails as
            // a whole.
            val musicLibraryHome = result.deserializeMusicLibraryHome()

            // Popular tracks are built here, not through mapToMusicLibraryTrack. They are always
            // non-favorite and REMOTE, and the url string is used for both uri and sourceUrl. For
            // example, a duration of 185_000_000_000 becomes 185000 ms.
            val popularTracks = musicLibraryHome.popularTracks.map { track ->
                MusicLibraryTrack(
                    id = track.trackId,
                    title = track.title,
                    subtitle = track.subtitle,
                    uri = Uri.parse(track.url),
                    imageUrl = track.imageUrl,
                    durationMs = track.duration.parseNsToMs(),
                    isFavorite = false,
                    trackSource = TrackSource.REMOTE,
                    sourceUrl = track.url
                )
            }

            val collections = musicLibraryHome.collections.map { playlist ->
                MusicLibraryCategory(
                    id = playlist.id,
                    type = CategoryType.COLLECTION,
                    title = playlist.title,
                    imageUrl = playlist.imageUrl
                )
            }

            val genres = musicLibraryHome.genrePlaylists.map { playlist ->
                MusicLibraryCategory(
                    id = playlist.id,
                    type = CategoryType.GENRE,
                    title = playlist.title,
                    imageUrl = playlist.imageUrl
                )
            }

            Result.Data(
                data = MusicLibraryHomePageData(
                    popularTracks = popularTracks,
                    collectionsList = collections,
                    genresList = genres
                )
            )
        }
    }

    suspend fun searchTracks(query: String, pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val body = SearchRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                ),
                title = query
            )

            val response: ResponseBody = musicLibraryApiService.musicLibraryApi.searchTracks(
                musicLibraryConfig.searchTracksUrl,
                body
            )

            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    /**
     * Returns an empty list when the key is absent. Every element that is present must have
     * playlist_id and title, or getString throws.
     */
    private fun getCategoriesArray(response: ResponseBody, categoryKey: String): List<MusicLibraryPlaylistResponse> {
        val result = parseJSONResponse(response, categoryKey) ?: return emptyList()

        val list = ArrayList<MusicLibraryPlaylistResponse>()
        for (i in 0 until result.length()) {
            list.add(result.getJSONObject(i).deserializeMusicLibraryCategory())
        }
        return list
    }

    /**
     * response.string() consumes the body, so a response can be parsed only once. When "result"
     * exists, the array is looked up only inside it.
     */
    private fun parseJSONResponse(response: ResponseBody, key: String): JSONArray? {
        val jsonObjectResponse = JSONObject(response.string())
        return if (jsonObjectResponse.has(KEY_RESULT))
            jsonObjectResponse.getObjectOrNull(KEY_RESULT)?.optJSONArray(key)
        else
            jsonObjectResponse.optJSONArray(key)
    }

    /**
     * The track array and next_page are read from the same level: inside "result" when that key
     * exists, otherwise from the top level. A missing array gives an empty track list, and a
     * missing next_page gives a null nextPage. For example,
     * {"result":{"tracks":[],"next_page":{"number":2,"size":50}}} yields no tracks and
     * PageParams(2, 50).
     */
    private fun parseTracksResponse(
        response: ResponseBody,
        key: String,
        isFavorite: Boolean = false
    ): MusicLibraryTracksData {
        val jsonObjectResponse = JSONObject(response.string())
        val jsonObjectNextPage: PageParams?
        val jsonArray: JSONArray?
        if (jsonObjectResponse.has(KEY_RESULT)) {
            val resultObject: JSONObject? = jsonObjectResponse.getObjectOrNull(KEY_RESULT)
            jsonObjectNextPage = resultObject?.getObjectOrNull(KEY_NEXT_PAGE)?.let { jsonObject ->
                jsonObject.deserializePageParams()
            }
            jsonArray = resultObject?.optJSONArray(key)
        } else {
            jsonObjectNextPage = jsonObjectResponse.getObjectOrNull(KEY_NEXT_PAGE)?.let { jsonObject ->
                jsonObject.deserializePageParams()
            }
            jsonArray = jsonObjectResponse.optJSONArray(key)
        }

        val list = ArrayList<MusicLibraryTrack>()
        if (jsonArray != null) {
            // Each element must carry every required track key. One bad element throws and fails
            // the whole page.
            for (i in 0 until jsonArray.length()) {
                list.add(
                    jsonArray.getJSONObject(i).deserializeMusicLibraryTrack().mapToMusicLibraryTrack(isFavorite)
                )
            }
        }

        return MusicLibraryTracksData(tracks = list, nextPage = jsonObjectNextPage)
    }

    // Runs the call on the IO dispatcher and maps failures to TrackLoadingException results
    private suspend fun <T> makeSafeApiCall(apiCall: suspend () -> Result<T>): Result<T> {
        // Both the network call and the parsing run on Dispatchers.IO, so these methods can be
        // called from the main thread.
        return withContext(Dispatchers.IO) {
            try {
                apiCall()
            } catch (e: HttpException) {
                // Retrofit throws HttpException for non-2xx responses, and every such status maps
                // to ClientError.
                Log.e("MusicLibraryApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ClientError())
            } catch (e: VideoEditorNetworkUnavailableException) {
                // The unavailable-network exception and ConnectException both map to
                // ConnectionError.
                Log.e("MusicLibraryApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: ConnectException) {
                Log.e("MusicLibraryApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                // Any other exception, including a JSONException from parsing, becomes Unknown.
                // This catch must stay last so the more specific mappings above still apply.
                Log.e("MusicLibraryApi", "Music api error", e)
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    companion object {

        private const val KEY_TRACKS = "tracks"
        private const val KEY_COLLECTIONS = "collections"
        private const val KEY_GENRES = "genres"
        private const val KEY_NEXT_PAGE = "next_page"
        private const val KEY_RESULT = "result"
        /**
         * This page size is used only by loadFavoriteTracks.
         */
        private const val FAVORITE_TRACKS_PER_PAGE_NUMBER = 10000
    }
}

/**
 * Integer division truncates toward zero: 1_999_999 ns gives 1 ms, and 3_000_000_000 ns gives 3000
 * ms.
 */
fun Long.parseNsToMs() = this / 1_000_000
