/*
 * Loads pages of remote tracks from the Soundstripe API and turns them into MusicLibraryTrack
 * lists. loadHomePage and searchTracks each request one page of TRACKS_PER_PAGE_NUMBER items and
 * pass the response to parseSoundstripeResponse. They pair the tracks with the result of
 * getNextPageParams. Both run inside makeSafeApiCall, which moves the work to the IO dispatcher
 * and turns thrown errors into Result.Failure. The loader keeps no state between calls.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTracksData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.ConnectException
import java.net.URLEncoder
import java.util.UUID

class SoundstripeTrackLoader(
    private val soundstripeApiService: SoundstripeApiService,
) {

    fun getNextPageParams(
        pageNumber: Int,
        links: SoundstripeLinks,
    ): PageParams? {
        // Only the presence of a non-empty next link matters, not its value: page 3 with a next
        // link yields PageParams(4), while a null or empty link yields null, which ends paging.
        val hasNext = links.next.isNullOrEmpty().not()
        return if (hasNext) PageParams(pageNumber = pageNumber + 1) else null
    }

    suspend fun loadHomePage(
        pageNumber: Int,
    ): Result<MusicLibraryTracksData> = makeSafeApiCall {
        val response = soundstripeApiService.soundstripeApi.getTracks(
            pageNumber = pageNumber,
            pageSize = TRACKS_PER_PAGE_NUMBER,
        )
        val tracks = parseSoundstripeResponse(response)
        val nextPageParams = getNextPageParams(pageNumber, response.links)
        return@makeSafeApiCall Result.Data(MusicLibraryTracksData(tracks, nextPageParams))
    }

    /**
     * Catch order matters because Exception is caught last. Retrofit HTTP errors become
     * ClientError, network-unavailable and connection failures become ConnectionError, and
     * anything else becomes Unknown. Each error is logged first.
     */
    private suspend fun <T : Any> makeSafeApiCall(apiCall: suspend () -> Result<T>): Result<T> {
        return withContext(Dispatchers.IO) {
            try {
                apiCall()
            } catch (e: HttpException) {
                Log.e("SoundstripeApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ClientError())
            } catch (e: VideoEditorNetworkUnavailableException) {
                Log.e("SoundstripeApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: ConnectException) {
                Log.e("SoundstripeApi", "Music api error", e)
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                Log.e("SoundstripeApi", "Music api error", e)
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    fun parseSoundstripeResponse(
        response: SoundstripeResponse,
    ): List<MusicLibraryTrack> {
        val songs = response.data
        val result = mutableListOf<MusicLibraryTrack>()
        val audioFiles = mutableListOf<SoundstripeItem>()
        val artists = mutableListOf<SoundstripeItem>()
        // Included items are split by type. Items of any other type are ignored.
        response.included.forEach { item ->
            when {
                item.type == AUDIO_FILE_TYPE -> audioFiles.add(item)
                item.type == ARTISTS_TYPE -> artists.add(item)
            }
        }
        // One track is built per audio file, not per song, so a song with two audio files yields
        // two tracks. An audio file whose song is missing still yields a track with an empty title
        // and no artist.
        audioFiles.forEach { audioFile ->
            val song = songs.find { it.id == audioFile.attributes.songId }
            // Only the first related artist is used. The empty fallback makes the lookup below
            // find nothing, so subtitle and imageUrl stay null.
            val artistId = song?.relationships?.artists?.data?.firstOrNull()?.id ?: ""
            val artist = artists.find { it.id == artistId }

            result.add(
                MusicLibraryTrack(
                    id = UUID.nameUUIDFromBytes(audioFile.id.toByteArray()).toString(),
                    title = song?.attributes?.title ?: "",
                    uri = Uri.parse(audioFile.attributes.versions?.mp3 ?: ""),
                    durationMs = audioFile.attributes.duration?.times(1000)?.toLong() ?: 0,
                    subtitle = artist?.attributes?.name,
                    imageUrl = artist?.attributes?.image,
                    isFavorite = false,
                    trackSource = TrackSource.REMOTE,
                    fromMs = 0L,
                    toMs = audioFile.attributes.duration?.times(1000)?.toLong() ?: 0,
                    sourceUrl = audioFile.attributes.versions?.mp3 ?: ""
                )
            )
        }
        return result
    }

    suspend fun searchTracks(
        query: String,
        pageNumber: Int
    ): Result<MusicLibraryTracksData> = makeSafeApiCall {
        // The query is form-encoded as UTF-8 before the request, so "lo fi" becomes "lo+fi".
        val encodeString = URLEncoder.encode(query, Charsets.UTF_8.name())
        val response = soundstripeApiService.soundstripeApi.searchTracks(
            query = encodeString,
            pageNumber = pageNumber,
            pageSize = TRACKS_PER_PAGE_NUMBER,
        )
        val tracks = parseSoundstripeResponse(response)
        val nextPageParams = getNextPageParams(pageNumber, response.links)
        return@makeSafeApiCall Result.Data(MusicLibraryTracksData(tracks, nextPageParams))
    }

    private companion object {

        /**
         * This page size is sent with every home and search request.
         */
        const val TRACKS_PER_PAGE_NUMBER = 20
        const val AUDIO_FILE_TYPE = "audio_files"
        const val ARTISTS_TYPE = "artists"
    }
}
