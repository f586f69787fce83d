/*
 * Wraps the Mubert API behind TrackLoader, providing a category tree and per-category lists of
 * generated tracks. Categories are fetched once, after an access token is obtained, and kept as a
 * tree. Tracks for a leaf category are requested, their status is polled until the batch is done,
 * and they are appended to an expiring LRU cache keyed by category. loadTracks depends on
 * loadCategories having run first, because only getMubertPAT, called while loading categories,
 * sets mubertPAT. Network and HTTP errors reach callers as Result.Failure rather than as thrown
 * exceptions.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.collection.ExpiringLruCache
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put
import com.fenriro.sdk.core.ext.search
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.ConnectException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds no locks, so the tree, the cache and the token are shared mutable state across calls.
 */
internal class MubertTrackLoader(
    private val context: Context,
    @VisibleForTesting internal val mubertApiService: MubertApiService,
    @VisibleForTesting internal val mubertApiConfig: MubertApiConfig,
    private val getPlayMusicMapper: Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>,
    @VisibleForTesting internal val requestTrackMapper: Mapper<RequestTrackResponse, List<GenerateTrackTask>>,
    private val trackStatusMapper: Mapper<TrackStatusResponse, List<GenerateTrackTask>>,
    @VisibleForTesting internal val apiExceptionParser: ApiExceptionParser,
) : TrackLoader {

    /**
     * Assigned on the first successful category load and never reloaded after that.
     */
    private lateinit var categoriesTree: GenericTree<TrackCategory>
    /**
     * Built with MAX_CACHED_GROUPS (10) and TRACK_EXPIRATION_TIME_MS (ten minutes). Each value is
     * the whole list of tracks generated so far for that category.
     */
    @VisibleForTesting internal var trackListCache = ExpiringLruCache<TrackCategory, List<DurationTrackData>>(
        MAX_CACHED_GROUPS,
        TRACK_EXPIRATION_TIME_MS
    )

    /**
     * Holds the token from the last getMubertPAT call, or an empty string if the response carried
     * none.
     */
    @VisibleForTesting
    internal lateinit var mubertPAT: String

    override val hasCategories: Boolean
        get() = true

    /**
     * sortOder is ignored. An unknown category yields an empty list, and the filter is matched
     * against each title with search.
     */
    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String
    ): Result<List<TrackCategory>> = withContext(Dispatchers.IO) {
        // A failed load leaves the tree uninitialized, so the next call retries both the token and
        // the channels request.
        if (!::categoriesTree.isInitialized) {
            when (val result = loadCategoriesInternal()) {
                is Result.Data -> {
                    categoriesTree = result.data
                }
                is Result.Failure -> return@withContext result
            }
        }

        // Load groups list which consists of root's children
        val children = if (category == null) {
            // Skips the root's direct children. For example, a root with two children that each
            // have three children returns six categories.
            categoriesTree.root.children.flatMap {
                it.children
            }
        } else {
            // Load requested category list
            categoriesTree.find(category)?.children
        } ?: emptyList()

        Result.Data(
            children
                .map { it.data }
                .filter { it.title.search(filter) }
        )
    }

    /**
     * type, sortOder and limit are ignored. Any offset above zero generates one more batch,
     * whatever the offset's value.
     */
    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOder: SortOrder,
        filter: String,
        offset: Int,
        limit: Int,
    ): Result<List<DurationTrackData>> = withContext(Dispatchers.IO) {
        // Tracks can only be generated for a concrete leaf category.
        if (category == null) {
            return@withContext Result.Failure(TrackLoadingException.Unknown())
        }

        // Load new tracks if more are requested or nothing is cached.
        if (offset > 0 || trackListCache[category].isNullOrEmpty()) {
            // loadTracksInternal returns the cached tracks plus the new ones, so this assignment
            // replaces the entry with the longer list. For example, 3 cached tracks plus 5 new
            // ones store 8.
            when (val result = loadTracksInternal(category)) {
                is Result.Data -> trackListCache[category] = result.data
                is Result.Failure -> return@withContext result
            }
        }

        // Returns everything that was generated before
        Result.Data(
            (trackListCache[category] ?: emptyList())
                .filter { it.title.search(filter) }
        )
    }

    /**
     * A new token is requested on every category load, before the channels call that needs it.
     */
    private suspend fun loadCategoriesInternal(): Result<GenericTree<TrackCategory>> = makeSafeApiCall {
        getMubertPAT()
        val paramsPlayMusic = GetPlayMusicRequestParams(params = BaseParams(mubertPAT))
        val getPlayMusicStartTime = SystemClock.elapsedRealtime()
        val result = mubertApiService.mubertApi.loadChannels(paramsPlayMusic)
        Log.d(LOG_TAG, "Categories loaded. Time = ${SystemClock.elapsedRealtime() - getPlayMusicStartTime} ms")
        getPlayMusicMapper.map(result)
    }

    @VisibleForTesting
    internal suspend fun loadTracksInternal(category: TrackCategory?): Result<List<DurationTrackData>> = makeSafeApiCall {
        if (category == null) {
            return@makeSafeApiCall Result.Failure(TrackLoadingException.Unknown())
        }

        // Generate and wait tracks
        val startGenerateTracks = SystemClock.elapsedRealtime()
        val generateTracksResult = generateTracks(category)
        Log.d(LOG_TAG, "Generate tracks. Time = ${SystemClock.elapsedRealtime() - startGenerateTracks} ms")
        if (generateTracksResult is Result.Failure) {
            return@makeSafeApiCall Result.Failure(generateTracksResult.exception)
        }
        // waitForTracksGenerated casts its argument to Result.Data, so the Failure check above
        // must come first.
        val result = waitForTracksGenerated(generateTracksResult)
        when (result) {
            is Result.Failure -> Result.Failure(result.exception)
            is Result.Data -> {
                val generatedTracks = result.data
                // Also reached when the status responses contained none of the requested ids.
                if (generatedTracks.isEmpty()) {
                    return@makeSafeApiCall Result.Failure(TrackLoadingException.EmptyCategory())
                }

                // Append new tracks
                val tracks = trackListCache[category]?.toMutableList() ?: mutableListOf()
                // Numbering continues from the cache. With 3 cached tracks, the first new one is
                // titled "Track 4". Duration comes from the config, not from the response.
                tracks += generatedTracks.mapIndexed { index, generateTrackTask ->
                    DurationTrackData.createRemote(
                        title = "Track ${tracks.size + index + 1}",
                        uri = Uri.parse(generateTrackTask.url),
                        durationMs = TimeUnit.SECONDS.toMillis(mubertApiConfig.generatedTrackDurationSec)
                    )
                }
                Log.d(LOG_TAG, "Tracks ${tracks.size} loaded. Time = ${SystemClock.elapsedRealtime() - startGenerateTracks} ms")
                Result.Data(tracks)
            }
        }
    }

    @VisibleForTesting
    internal suspend fun generateTracks(category: TrackCategory?): Result<List<GenerateTrackTask>> = withContext(Dispatchers.IO) {
        // Throws IllegalArgumentException for a null or non-TRACKS category. Through
        // loadTracksInternal, that exception surfaces as TrackLoadingException.Unknown.
        require(category != null && category.type == TrackCategory.Type.TRACKS)

        val categoryName = category.getParentByType(TrackCategory.Type.CATEGORY)
        val group = category.getParentByType(TrackCategory.Type.GROUPS)
        // Joins the CATEGORY ancestor id, the GROUPS ancestor id and the category's own id with
        // dots. A missing ancestor is written as "null".
        val playlist = "${categoryName?.id}.${group?.id}.${category.id}"
        Log.d(LOG_TAG, "Generate tracks: category = ${categoryName?.title}, group = ${group?.title}, playlist = $playlist, duration = ${mubertApiConfig.generatedTrackDurationSec}")
        val paramsRequestTracks = RequestTrackRequestParams(
            params = RequestTrackParams(
                mubertPAT = mubertPAT,
                duration = mubertApiConfig.generatedTrackDurationSec.toString(),
                format = mubertApiConfig.generatedTrackFormat,
                intencity = mubertApiConfig.generatedTrackIntencity,
                bitrate = mubertApiConfig.generateTrackBitrate.toString(),
                playlist = playlist,
                tracksCount = mubertApiConfig.generatedTracksAmount.toString(),
            )
        )

        val requestTracksStartTime = SystemClock.elapsedRealtime()
        val generatedTracks = requestTracks(paramsRequestTracks)
        Log.d(LOG_TAG, "Request tracks : tracks number = ${mubertApiConfig.generatedTracksAmount}, time = ${SystemClock.elapsedRealtime() - requestTracksStartTime} ms")
        requestTrackMapper.map(generatedTracks)
    }

    @VisibleForTesting
    internal suspend fun requestTracks(paramsRequestTracks: RequestTrackRequestParams): RequestTrackResponse = coroutineScope {
        withContext(Dispatchers.IO) { mubertApiService.mubertApi.requestTracks(paramsRequestTracks) }
    }

    @VisibleForTesting
    internal suspend fun waitForTracksGenerated(generatedTracksResult: Result<List<GenerateTrackTask>>): Result<List<GenerateTrackTask>> {
        // Smart cast that throws ClassCastException if a Failure is passed.
        generatedTracksResult as Result.Data
        var isGeneratingTracksFinished = false
        val generatedTracksIds = generatedTracksResult.data.map { it.id }
        var generatedTracks = emptyList<GenerateTrackTask>()

        // all() is true on an empty list, so an empty batch returns at once and later becomes
        // EmptyCategory.
        if (generatingTracksComplete(generatedTracksResult.data)) {
            return Result.Data(generatedTracksResult.data)
        }

        // Poll the status until every track of this request is done
        while (!isGeneratingTracksFinished) {
            // The status request sends only the token. The id set is used just for the debug log,
            // and filtering by id happens below.
            when (val checkedTracksResult = checkTracksStatus(generatedTracksIds.toHashSet())) {
                is Result.Failure -> return Result.Failure(checkedTracksResult.exception)
                is Result.Data -> {
                    // Keep only tracks from current request
                    generatedTracks = checkedTracksResult.data.filter { it.id in generatedTracksIds }

                    // If none of the requested ids come back, generatedTracks is empty and all()
                    // is true, so the loop ends with an empty result.
                    isGeneratingTracksFinished = generatingTracksComplete(generatedTracks)
                    if (!isGeneratingTracksFinished) {
                        // Waits 500 ms between polls. The loop has no cap on the number of polls
                        // or on total time.
                        delay(CHECK_STATUS_DELAY)
                    }
                }
            }
        }

        return Result.Data(generatedTracks)
    }

    private fun generatingTracksComplete(checkedTracks: List<GenerateTrackTask>): Boolean = checkedTracks.all {
        it.status == GenerateStatus.DONE
    }

    /**
     * Has no catch of its own. Errors propagate to the makeSafeApiCall around loadTracksInternal.
     */
    private suspend fun checkTracksStatus(requestedTrackIds: Set<String>): Result<List<GenerateTrackTask>> {
        val getStatusStartTime = SystemClock.elapsedRealtime()
        val checkParams = TrackStatusRequestParams(
            params = BaseParams(mubertPAT)
        )
        return withContext(Dispatchers.IO) {
            val response = mubertApiService.mubertApi.getTrackStatus(checkParams)
            Log.d(LOG_TAG, "Check tracks status. Time = ${SystemClock.elapsedRealtime() - getStatusStartTime} ms; response = [${response.debugInfo(requestedTrackIds)}]")
            trackStatusMapper.map(response)
        }
    }

    private suspend fun getMubertPAT() {
        val patRequestParams = GetPATRequest.GetPatRequestParams(
            params = GetPATRequest.RequestPATParams(
                customId = getUUID(),
                license = mubertApiConfig.mubertLicence,
                token = mubertApiConfig.mubertToken,
            )
        )
        // Missing data or a missing pat both leave an empty token, which later requests still
        // send.
        mubertPAT = mubertApiService.mubertApi.getPAT(patRequestParams).data?.pat ?: ""
    }

    /**
     * Persists a 32-character hex id (a UUID without hyphens) in private preferences, so every
     * launch sends the same customId.
     */
    private fun getUUID(): String {
        val preferences = context.getSharedPreferences("mubert_settings", Context.MODE_PRIVATE)

        return if (preferences.contains(KEY_MUBERT_ID)) {
            preferences.get(KEY_MUBERT_ID, "")
        } else {
            UUID.randomUUID().toString().replace("-", "").also {
                preferences.put(KEY_MUBERT_ID, it)
            }
        }
    }

    /**
     * Catch order matters because the specific exceptions must be matched before the generic
     * Exception handler. Every result, success or failure, is produced on Dispatchers.IO.
     */
    private suspend fun <T> makeSafeApiCall(block: suspend () -> Result<T>): Result<T> = withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: HttpException) {
            Log.e(LOG_TAG, "Mubert api error", e)
            // Passes the HTTP status code and message to the parser, which maps them to a domain
            // exception.
            Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
        } catch (e: VideoEditorNetworkUnavailableException) {
            Log.e(LOG_TAG, "Mubert api error", e)
            // Both network-unavailable and refused connections map to the same ConnectionError.
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: ConnectException) {
            Log.e(LOG_TAG, "Mubert api error", e)
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Mubert api error", e)
            // Any other error is reported as unknown
            Result.Failure(TrackLoadingException.Unknown())
        }
    }

    companion object {
        private const val LOG_TAG = "MubertTrackLoader"
        private const val KEY_MUBERT_ID = "KEY_MUBERT_ID"

        /**
         * Interval in milliseconds between status polls in waitForTracksGenerated.
         */
        private const val CHECK_STATUS_DELAY = 500L
        /**
         * Cached track lists expire after 10 minutes, which is 600000 ms.
         */
        private val TRACK_EXPIRATION_TIME_MS = TimeUnit.MINUTES.toMillis(10L)

        /**
         * Maximum number of categories whose track lists are cached at once.
         */
        private const val MAX_CACHED_GROUPS = 10
    }
}
