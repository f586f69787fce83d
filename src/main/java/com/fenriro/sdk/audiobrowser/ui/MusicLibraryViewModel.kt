/*
 * Backs the music library screens. It loads the featured page, categories, paged track lists,
 * favorites, recent tracks and search results from musicLibraryTrackLoader on the IO dispatcher
 * and publishes them as LiveData. It keeps one playing flag and one downloading flag in step
 * across the four track lists as tracks are tapped. A tap plays a preview through audioPlayer, and
 * onTrackSelected downloads the playing track, extracts its raw audio data and emits an ApplyTrack
 * action. Shared state links these steps: selectedTrack, nextPageParams, the loading and applying
 * jobs, and an action history that proceedTryAgain replays after a connection loss.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asCategories
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetDownloading
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetPlaying
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryFeaturedData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.isNullOrEmpty
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.domain.CategoryType
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryFavoriteTracksMapper
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import kotlinx.coroutines.flow.FlowCollector
import android.net.Uri
import com.fenriro.sdk.audiobrowser.domain.validateFavoriteList

/**
 * Building the view model starts the connection listener through connectionStateUpdateJob, and
 * onCleared stops it, so listening lasts exactly as long as the view model.
 */
class MusicLibraryViewModel(
    private val musicLibraryTrackLoader: MusicLibraryTrackLoader,
    private val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
    private val sdkDownloadManager: SdkDownloadManager,
    private val connectionManager: ConnectionManager,
    private val musicLibraryConfig: MusicLibraryConfig,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator,
) : ViewModel() {

    companion object {
        private const val TAG = "MusicLibraryViewModel"
    }

    /** Navigation actions */
    private val _musicLibraryAction = MutableLiveData<Event<MusicLibraryAction>>()
    val musicLibraryAction: LiveData<Event<MusicLibraryAction>>
        get() = _musicLibraryAction

    /**
     * Each navigation, load-more step and offline play or download attempt is added here.
     * proceedTryAgain replays the last entry, and hideNoConnection drops the track-related entries
     * so they are not replayed.
     */
    private var musicLibraryActionHistory = mutableListOf<MusicLibraryAction>()

    /** Data for the music library contents */
    private val _categoriesData = MutableLiveData<List<MusicLibraryData.Category>>()
    val categoriesData: LiveData<List<MusicLibraryData.Category>>
        get() = _categoriesData

    private val _tracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    val tracksData: LiveData<List<MusicLibraryData.Track>>
        get() = _tracksData

    private val _favoriteTracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    val favoriteTracksData: LiveData<List<MusicLibraryData.Track>>
        get() = _favoriteTracksData

    private val _recentTracksData = MutableLiveData<List<MusicLibraryData.Track>>()
    val recentTracksData: LiveData<List<MusicLibraryData.Track>>
        get() = _recentTracksData

    private val _homeData = MutableLiveData<MusicLibraryFeaturedData?>()
    val homeData: LiveData<MusicLibraryFeaturedData?>
        get() = _homeData

    /** State of the progress UI */
    private val _musicLibraryProgressState = MutableLiveData<MusicLibraryPlaceholderState>()
    val musicLibraryProgressState: LiveData<MusicLibraryPlaceholderState>
        get() = _musicLibraryProgressState

    /**
     * Holds the playback progress of the selected track as a whole percentage from 0 to 100, not
     * in milliseconds. onStop turns it back into a position.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0)
    val selectedTrackCurrentPosition: LiveData<Int>
        get() = _selectedTrackCurrentPosition

    private val _musicLibraryTabsScrollState = MutableLiveData<Boolean>()
    val musicLibraryTabsScrollState: LiveData<Boolean>
        get() = _musicLibraryTabsScrollState

    /**
     * Starts from the configuration and is switched to false when loading favorites fails with a
     * ClientError.
     */
    private val _musicLibraryFavoriteState = MutableLiveData(musicLibraryConfig.isFavoritesEnabled)
    val musicLibraryFavoriteState: LiveData<Boolean>
        get() = _musicLibraryFavoriteState

    private val _errorSnackbarData = MutableLiveData(Event(false))
    val errorSnackbarData: LiveData<Event<Boolean>>
        get() = _errorSnackbarData

    private val _searchCancelEvent = MutableLiveData(Event(false))
    val searchCancelEvent: LiveData<Event<Boolean>>
        get() = _searchCancelEvent

    val isRecentEnabled: Boolean
        get() = musicLibraryConfig.isRecentEnabled

    /**
     * Written by the connection flow collector below. togglePlayback, onTrackSelected and
     * proceedTryAgain read it to choose between acting and showing the no-connection state.
     */
    var hasConnection = true
    private val _musicLibraryNoConnectionState = MutableLiveData(false)
    val musicLibraryNoConnectionState: LiveData<Boolean>
        get() = _musicLibraryNoConnectionState

    val isFavoritesEnabled: Boolean
        get() = musicLibraryConfig.isFavoritesEnabled

    private val favoriteTracksMapper = MusicLibraryFavoriteTracksMapper()
    /**
     * The track the player is working with, taken by id from the list the tap came from. Loaders
     * compare against its id to keep the playing flag on reloaded tracks, and resetPlayingState
     * clears it.
     */
    private var selectedTrack: MusicLibraryData.Track? = null

    /**
     * Holds the download job first, then the raw data extraction job that replaces it.
     * cancelApplyingTrack cancels whichever of the two is current.
     */
    private var applyTrackJob: Job? = null
    /**
     * Shared by category, track, recent, favorite and search loading, so starting a new request
     * cancels the one still running and only one result reaches the lists.
     */
    private var loadTracksJob: Job? = null

    /**
     * Set from each paged response, where null means there is no further page. hasNextPage and
     * setupLoadMoreButton rely on this, and getPageNumber resets it when the first page is loaded.
     */
    private var nextPageParams: PageParams? = null

    /**
     * Saved in onStop and used by onStart to resume playback. stopPlayback clears the flag so that
     * a deliberate stop is not resumed.
     */
    var wasPlayingBeforeOnStop = false
    var playerPositionBeforeOnStop = 0L

    /**
     * Set only by openCategory. getMoreTracks loads the next page of this category, so it loads
     * nothing while this is null.
     */
    private var currentCollection: MusicLibraryCategory? = null

    /**
     * True from the moment extracted raw data is posted as ApplyTrack until setTrackProceeded or
     * cancelMusicLibraryJobs clears it. While it is true, togglePlayback ignores taps and
     * onTrackSelected starts no download.
     */
    private var isProceedingTrack = false

    /**
     * apply starts the connection listener and still returns the manager. Its hasConnection flow
     * is then collected into hasConnection for as long as viewModelScope lives.
     */
    private val connectionStateUpdateJob = connectionManager.apply { startListenConnectionChanges() }
        .hasConnection
        .onEach { state -> hasConnection = state.isConnected() }
        .launchIn(viewModelScope)

    /**
     * proceedTryAgain uses this to replay a track action against the same list the action came
     * from.
     */
    var playbackSourceData = PlaybackDataSource.TRACKS
        set(value) {
            field = value
        }

    fun isSearchEnabled() = musicLibraryConfig.isSearchEnabled


    /**
     * Names the LiveData list a tapped track belongs to, so that selection and playing flags are
     * updated in that list.
     */
    enum class PlaybackDataSource {
        TRACKS,
        HOME,
        FAVORITE,
        RECENT
    }

    /**
     * Looks up the tapped track by id in the chosen source list, so selectedTrack is that list's
     * own instance. If the list is unset or does not contain that id, selectedTrack becomes null.
     */
    private fun setSelectedTrack(data: MusicLibraryData.Track, sourceData: PlaybackDataSource) {
        when (sourceData) {
            PlaybackDataSource.HOME -> _homeData.value?.popularTracks
            PlaybackDataSource.FAVORITE -> _favoriteTracksData.value
            PlaybackDataSource.RECENT -> _recentTracksData.value
            else -> _tracksData.value
        }?.let { trackList ->
            selectedTrack = trackList.firstOrNull { it.trackData.id == data.trackData.id }
        } ?: apply {
            // Reached only when the source list itself is null.
            selectedTrack = null
        }
    }

    /**
     * Sets isDownloading to true only on the track whose id matches and to false on every other
     * track. For example, with ids 4, 7 and 9 and a download of 7, only the copy of 7 gets true.
     */
    private fun MusicLibraryData.Track.markAsDownloading(trackItemToDownload: MusicLibraryData.Track) = copy(
        isDownloading = trackData.id == trackItemToDownload.trackData.id
    )

    private fun List<MusicLibraryData.Track>.prepareTracksToDownloading(trackItemToDownload: MusicLibraryData.Track) =
        map { track ->
            track.markAsDownloading(trackItemToDownload)
        }

    /**
     * If newState is playing, the tap is a stop, so every track loses its playing flag. Otherwise
     * only the track with the same id is marked as playing and every other track is cleared, so no
     * previously playing track keeps its flag.
     */
    private fun MusicLibraryData.Track.updatedTrackLocal(newState: MusicLibraryData.Track) = when {
        newState.isPlaying -> {
            copy(isPlaying = false)
        }

        else -> {
            copy(isPlaying = trackData.id == newState.trackData.id)
        }
    }

    /**
     * Returns null when the list itself is null, and updatePlaybackList then stores that null back
     * unchanged.
     */
    private fun List<MusicLibraryData.Track>?.updatePlayback(newState: MusicLibraryData.Track) = this
        ?.map { track -> track.updatedTrackLocal(newState) }

    /**
     * Home taps update both the popular tracks in homeData and _tracksData. Favorite and recent
     * taps change only their own list, and every other source updates _tracksData.
     */
    private fun updatePlayback(trackItem: MusicLibraryData.Track, sourceData: PlaybackDataSource) {
        when (sourceData) {
            PlaybackDataSource.HOME -> {
                updateHomeDataPlayback(trackItem)
                updateSearchListPlayback(trackItem)
            }

            PlaybackDataSource.FAVORITE -> {
                updateFavoritePlayback(trackItem)
            }

            PlaybackDataSource.RECENT -> {
                updateRecentPlayback(trackItem)
            }

            else -> updateTrackListPlayback(trackItem)
        }
    }

    private fun updateTrackListPlayback(trackItem: MusicLibraryData.Track) {
        _tracksData.updatePlaybackList(trackItem)
    }

    private fun updateRecentPlayback(trackItem: MusicLibraryData.Track) {
        _recentTracksData.updatePlaybackList(trackItem)
    }

    private fun updateFavoritePlayback(trackItem: MusicLibraryData.Track) {
        _favoriteTracksData.updatePlaybackList(trackItem)
    }

    private fun updateSearchListPlayback(trackItem: MusicLibraryData.Track) {
        _tracksData.updatePlaybackList(trackItem)
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    private fun MutableLiveData<List<MusicLibraryData.Track>>.updatePlaybackList(trackItem: MusicLibraryData.Track) {
        setValue(value.updatePlayback(trackItem))
    }

    /**
     * Only the popularTracks part of homeData is rewritten. If no home data is loaded, nothing
     * changes.
     */
    private fun updateHomeDataPlayback(trackItem: MusicLibraryData.Track) {
        _homeData.value?.let { currentHomeData ->
            val newPopularList = currentHomeData.popularTracks
                .map { track -> track.updatedTrackLocal(trackItem) }

            _homeData.setValue(currentHomeData.copy(popularTracks = newPopularList))
        }
    }

    /**
     * Only a track that is currently a favorite and is also the selected track is affected. Its
     * pending download or extraction is cancelled and playback stops before the removal request is
     * sent.
     */
    private fun cancelSelectedFavoriteTrack(changedTrackState: MusicLibraryData.Track) {
        if (changedTrackState.trackData.isFavorite
            && changedTrackState.trackData.id == selectedTrack?.trackData?.id
        ) {
            cancelApplyingTrack()
            stopPlayback()
        }
    }

    /**
     * Re-applies the favorite state to the track lists
     */
    private fun updateTrackLists() {
        // Each list is passed through favoriteTracksMapper with the current favorites. A list that
        // is still null is left as it is.
        _tracksData.value?.let { trackList ->
            favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                .let(_tracksData::setValue)
        }

        _recentTracksData.value?.let { trackList ->
            favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                .let(_recentTracksData::setValue)
        }

        // Only the popular tracks of homeData are remapped; the rest of the featured data is
        // copied unchanged.
        _homeData.value?.let { currentHomeData ->
            _homeData.value?.let { homeData ->
                homeData.copy(
                    popularTracks = favoriteTracksMapper.mapFavoriteTracks(
                        currentHomeData.popularTracks,
                        _favoriteTracksData.value
                    )
                )
            }.let(_homeData::setValue)
        }
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    /**
     * Clears the shown categories and shows the first-load placeholder before launching. It reuses
     * loadTracksJob, so any pending track or category load is cancelled.
     */
    private fun loadCategories(categoriesType: CategoryType) {
        _musicLibraryProgressState.value = MusicLibraryPlaceholderState.LoadingFirstData
        _categoriesData.value = emptyList()
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val loadingStatus = loadCategoryInternal(categoriesType)
            when (loadingStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    _categoriesData.value = loadingStatus.trackList.asCategories()
                }

                else -> {
                    proceedLoadingError(loadingStatus)
                }
            }
            // Leaves the placeholder Idle after both success and error. On error,
            // proceedLoadingError has already posted Idle.
            _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
        }
    }

    /**
     * Runs on the IO dispatcher. Favorites are applied to the popular tracks using whatever
     * favorite list is current at that moment, and getFeaturedData applies them again once fresh
     * favorites arrive.
     */
    private suspend fun getFeaturedInternal(): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            val resultData = musicLibraryTrackLoader.loadHomePage()
            when (resultData) {
                is Result.Data -> {
                    val featuredData = resultData.data
                        .mapToFeaturedData(selectedTrack)
                        .let { featuredPageData ->
                            featuredPageData.copy(
                                popularTracks = favoriteTracksMapper.mapFavoriteTracks(
                                    featuredPageData.popularTracks,
                                    _favoriteTracksData.value
                                )
                            )
                        }

                    // An empty featured page is treated as a TracksNotFound error, which
                    // proceedLoadingError turns into the generic error action.
                    if (!featuredData.isNullOrEmpty()) {
                        MusicLibraryLoadingStatus.SuccessLoadFeatured(featuredData)
                    } else {
                        MusicLibraryLoadingStatus.Error(
                            TrackLoadingException.TracksNotFound()
                        )
                    }
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(resultData.exception)
                }
            }
        }

    /**
     * A loaded track is marked as playing only when its id equals the selected track's id, so a
     * track that is playing stays marked after paging or reloading.
     */
    private suspend fun getAllTracksInternal(pageNumber: Int): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            val resultData = musicLibraryTrackLoader.loadAllTracks(pageNumber)
            when (resultData) {
                is Result.Data -> {
                    val trackList = resultData.data.tracks.map { track ->
                        MusicLibraryData.Track(track, track.id == selectedTrack?.trackData?.id, false)
                    }
                    // Stored even when the page is empty, so hasNextPage always reflects the
                    // latest response.
                    nextPageParams = resultData.data.nextPage
                    // An empty page is reported as TracksNotFound rather than as an empty success.
                    if (trackList.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(trackList)
                    } else {
                        MusicLibraryLoadingStatus.Error(
                            TrackLoadingException.TracksNotFound()
                        )
                    }
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(resultData.exception)
                }
            }
        }

    private suspend fun loadCategoryInternal(categoriesType: CategoryType): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            loadCategoryStatus(categoriesType)
        }

    /**
     * An empty favorites response counts as success, unlike the track loaders, so having no
     * favorites raises no error.
     */
    private suspend fun loadFavoriteTracksInternal(): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            Log.d(TAG, "Load favorite tracks")
            val resultData = musicLibraryTrackLoader.loadFavoriteTracks()
            when (resultData) {
                is Result.Data -> {
                    val trackList = resultData.data.tracks.map { track ->
                        MusicLibraryData.Track(track, track.id == selectedTrack?.trackData?.id, false)
                    }

                    MusicLibraryLoadingStatus.Success(trackList)
                }

                is Result.Failure -> {
                    // A ClientError turns favorites off and returns an empty success. postValue is
                    // used because this block runs on the IO dispatcher, where LiveData.setValue
                    // is not allowed.
                    when (resultData.exception) {
                        is TrackLoadingException.ClientError -> {
                            // Favorites are turned off and an empty list is returned
                            _musicLibraryFavoriteState.postValue(false)
                            MusicLibraryLoadingStatus.Success(listOf())
                        }

                        else -> {
                            MusicLibraryLoadingStatus.Error(resultData.exception)
                        }
                    }
                }
            }
        }

    /**
     * Unlike the other paged loaders, an empty search page is returned as Success. A query with no
     * matches therefore leaves an empty list and raises no error.
     */
    private suspend fun searchTracksInternal(
        query: String,
        pageNumber: Int
    ): MusicLibraryLoadingStatus = withContext(Dispatchers.IO) {
        val resultData = musicLibraryTrackLoader.searchTracks(query, pageNumber)
        when (resultData) {
            is Result.Data -> {
                val trackList = resultData.data.tracks.map { track ->
                    MusicLibraryData.Track(track, track.id == selectedTrack?.trackData?.id, false)
                }
                nextPageParams = resultData.data.nextPage
                MusicLibraryLoadingStatus.Success(trackList)
            }

            is Result.Failure -> {
                MusicLibraryLoadingStatus.Error(resultData.exception)
            }
        }
    }

    private suspend fun loadTracksInternal(
        category: MusicLibraryCategory,
        pageNumber: Int
    ): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            // Same mapping, paging and empty-page rule as getAllTracksInternal, but limited to the
            // given category.
            when (val resultData = musicLibraryTrackLoader.loadTracks(category, pageNumber)) {
                is Result.Data -> {
                    val trackList = resultData.data.tracks.map { track ->
                        MusicLibraryData.Track(track, track.id == selectedTrack?.trackData?.id, false)
                    }
                    nextPageParams = resultData.data.nextPage
                    if (trackList.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(trackList)
                    } else {
                        MusicLibraryLoadingStatus.Error(
                            TrackLoadingException.TracksNotFound()
                        )
                    }
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(resultData.exception)
                }
            }
        }

    /**
     * Shares nextPageParams with the other paged loaders, so this and the track list page through
     * the same field.
     */
    private suspend fun loadRecentTracksInternal(pageNumber: Int): MusicLibraryLoadingStatus =
        withContext(Dispatchers.IO) {
            Log.d(TAG, "Load recent tracks")
            when (val resultData = musicLibraryTrackLoader.loadRecentTracks(pageNumber)) {
                is Result.Data -> {
                    val trackList = resultData.data.tracks.map { track ->
                        MusicLibraryData.Track(track, track.id == selectedTrack?.trackData?.id, false)
                    }
                    nextPageParams = resultData.data.nextPage
                    if (trackList.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(trackList)
                    } else {
                        MusicLibraryLoadingStatus.Error(
                            TrackLoadingException.TracksNotFound()
                        )
                    }
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(resultData.exception)
                }
            }
        }

    /**
     * If loadFirstPage is true, nextPageParams is cleared and 1 is returned. If it is false and
     * nextPageParams holds page 3, the result is 3. If it is false and nothing is stored, the
     * result is also 1.
     */
    private fun getPageNumber(loadFirstPage: Boolean): Int {
        return if (loadFirstPage) {
            nextPageParams = null
            1
        } else {
            nextPageParams?.pageNumber ?: 1
        }
    }

    /**
     * Call this after the UI has handled ApplyTrack. Until then, togglePlayback and new downloads
     * stay blocked.
     */
    fun setTrackProceeded() {
        isProceedingTrack = false
    }

    private fun downloadTrack(trackItem: MusicLibraryData.Track) {
        downloadTrackInternal(trackItem.trackData)
    }

    /**
     * Cancels any running download or extraction first, so only one track is applied at a time. On
     * success it continues into extractRawData; on failure it shows the error snackbar and clears
     * the downloading flags.
     */
    private fun downloadTrackInternal(track: MusicLibraryTrack) {
        val uri = track.uri
        Log.d(TAG, "Download audio track = $uri")
        cancelApplyingTrack()
        applyTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                track,
                { downloadedTrack ->
                    Log.d(TAG, "Audio track downloaded = $uri")
                    extractRawData(downloadedTrack)
                },
                {
                    Log.w(TAG, "Failed to download audio track = $uri")
                    // postValue is used because this callback is not bound to a thread here. The
                    // cleanup is launched in viewModelScope so that its setValue calls run on the
                    // main dispatcher.
                    _errorSnackbarData.postValue(Event(true))
                    viewModelScope.launch { cancelTrackDownloading() }
                }
            )
        }
    }

    /**
     * Overwrites applyTrackJob with the extraction job, so cancelApplyingTrack now stops the
     * extraction. The extraction time is logged in milliseconds.
     */
    private fun extractRawData(trackData: MusicLibraryTrack) {
        applyTrackJob = viewModelScope.launch {
            val startTime = SystemClock.elapsedRealtime()
            val soundRawData = musicDataExtractor.extractRawData(trackData.uri, true)
            Log.d(
                TAG,
                "Time to extract raw audio track data = " + (SystemClock.elapsedRealtime() - startTime)
            )
            // Set before posting, so no tap can start another track between emitting ApplyTrack
            // and the UI handling it.
            isProceedingTrack = true
            _musicLibraryAction.postValue(Event(MusicLibraryAction.ApplyTrack(trackData, soundRawData)))
        }
    }

    /**
     * Always leaves applyTrackJob null, whether or not a job existed.
     */
    fun cancelApplyingTrack() {
        if (applyTrackJob != null) {
            Log.d(TAG, "Cancel applying audio track")
            applyTrackJob?.cancel()
        }
        applyTrackJob = null
    }

    /**
     * Clears the downloading flag in all four lists and cancels the download or extraction job. A
     * null list stays null, because setValue receives the null that let passes on.
     */
    fun cancelTrackDownloading() {
        _tracksData.value?.let { value ->
            value.resetDownloading()
        }.let(_tracksData::setValue)

        _recentTracksData.value?.let { value ->
            value.resetDownloading()
        }.let(_recentTracksData::setValue)

        _favoriteTracksData.value?.let { value ->
            value.resetDownloading()
        }.let(_favoriteTracksData::setValue)

        _homeData.value?.let { homeData ->
            homeData.copy(
                popularTracks = homeData.popularTracks.resetDownloading()
            )
        }?.let(_homeData::setValue)

        cancelApplyingTrack()
    }

    /**
     * Shows the first-load placeholder and loads page 1 of the category, dropping any earlier
     * pages.
     */
    fun getTracks(category: MusicLibraryCategory) {
        _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.LoadingFirstData)
        loadTracks(category, true)
    }

    /**
     * Page 1 empties _tracksData, so the loaders' append starts from nothing. Later pages keep the
     * list and show the lighter Loading placeholder.
     */
    private fun prepareForTracksRequest(pageNumber: Int) {
        if (pageNumber == 1) {
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.LoadingFirstData)
            _tracksData.setValue(emptyList())
        } else {
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Loading)
        }
    }

    /**
     * With a null category, nothing is cancelled and nothing is loaded.
     */
    private fun loadTracks(
        category: MusicLibraryCategory? = null,
        loadFirstPage: Boolean = false,
    ) {
        category?.let {
            loadTracksJob?.cancel()

            val pageNumber = getPageNumber(loadFirstPage)

            prepareForTracksRequest(pageNumber)

            loadTracksJob = viewModelScope.launch {
                val loadingStatus = loadTracksInternal(category, pageNumber)
                // setValue works here because viewModelScope resumes on the main dispatcher once
                // withContext returns.
                _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Idle)

                when (loadingStatus) {
                    is MusicLibraryLoadingStatus.Success -> {
                        // New tracks are added after the existing ones. For example, a second page
                        // of 20 after a first page of 20 gives 40 tracks, and favorites are then
                        // applied to the combined list.
                        val trackList = mutableListOf<MusicLibraryData.Track>().apply {
                            _tracksData.value?.let { oldList ->
                                addAll(oldList)
                            }
                            addAll(loadingStatus.trackList.asTracks())
                        }

                        _tracksData.setValue(
                            favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                        )
                    }

                    else -> {
                        proceedLoadingError(loadingStatus)
                    }
                }
            }
        }
    }

    fun getAllCollections() {
        loadCategories(CategoryType.COLLECTION)
    }

    fun getAllGenres() {
        loadCategories(CategoryType.GENRE)
    }

    /**
     * When loadFirstPage is false, loading continues from nextPageParams. proceedTryAgain relies
     * on this when it retries OpenAllPopular.
     */
    fun getAllTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()

        val pageNumber = getPageNumber(loadFirstPage)

        prepareForTracksRequest(pageNumber)

        loadTracksJob = viewModelScope.launch {
            val loadingStatus = getAllTracksInternal(pageNumber)
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Idle)

            when (loadingStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val trackList = mutableListOf<MusicLibraryData.Track>().apply {
                        _tracksData.value?.let { oldList ->
                            addAll(oldList)
                        }
                        addAll(loadingStatus.trackList.asTracks())
                    }
                    _tracksData.setValue(
                        favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                    )
                }

                else -> {
                    proceedLoadingError(loadingStatus)
                }
            }
        }
    }

    /**
     * Records OpenFeatured on every call, including retries made by proceedTryAgain.
     */
    fun getFeaturedData() {
        musicLibraryActionHistory.add(MusicLibraryAction.OpenFeatured)

        loadTracksJob?.cancel()

        // A first load shows the full placeholder, while a refresh with home data already present
        // shows the lighter Loading state.
        val progressState = when {
            _homeData.value.isNullOrEmpty() -> MusicLibraryPlaceholderState.LoadingFirstData
            else -> MusicLibraryPlaceholderState.Loading
        }

        _musicLibraryProgressState.postValue(progressState)

        // combine collects both single-value flows concurrently, so the home page and favorites
        // load in parallel, and the block below runs once after both have emitted. This job is not
        // stored in loadTracksJob.
        viewModelScope.launch {
            combine(
                flow {
                    emit(getFeaturedInternal())
                },
                flow {
                    emit(loadFavoriteTracksInternal())
                }
            ) { featuredResult, favoriteResult ->
                _musicLibraryProgressState.value = MusicLibraryPlaceholderState.Idle

                // Favorites are stored before the featured data, so updateTrackLists below applies
                // the fresh favorites to every list. This includes the home tracks, which were
                // mapped with the earlier favorites.
                if (favoriteResult is MusicLibraryLoadingStatus.Success) {
                    _favoriteTracksData.setValue(favoriteResult.trackList.asTracks())
                }

                // Only a featured error reaches proceedLoadingError. A favorites error just leaves
                // the previous favorites in place.
                when (featuredResult) {
                    is MusicLibraryLoadingStatus.SuccessLoadFeatured -> {
                        _homeData.setValue(featuredResult.featuredData)
                    }

                    else -> {
                        proceedLoadingError(featuredResult)
                    }
                }

                updateTrackLists()
            }.collect()
        }
    }

    /**
     * Replaces the favorites list as a whole instead of appending, and does not remap the other
     * lists.
     */
    fun loadFavoriteTracks() {
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val loadingStatus = loadFavoriteTracksInternal()
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Idle)

            when (loadingStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val trackList = mutableListOf<MusicLibraryData.Track>().apply {
                        addAll(loadingStatus.trackList.asTracks())
                    }
                    _favoriteTracksData.setValue(trackList)
                }

                else -> {
                    proceedLoadingError(loadingStatus)
                }
            }
        }
    }

    fun loadRecentTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()

        val pageNumber = getPageNumber(loadFirstPage)

        prepareForTracksRequest(pageNumber)

        loadTracksJob = viewModelScope.launch {
            val loadingStatus = loadRecentTracksInternal(pageNumber)
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Idle)

            when (loadingStatus) {
                is MusicLibraryLoadingStatus.Success -> {
                    val trackList = mutableListOf<MusicLibraryData.Track>().apply {
                        // prepareForTracksRequest clears only _tracksData. The recent list is
                        // therefore reset here, by skipping the old entries when the first page is
                        // requested.
                        if (!loadFirstPage) {
                            _recentTracksData.value?.let { oldList ->
                                addAll(oldList)
                            }
                        }
                        addAll(loadingStatus.trackList.asTracks())
                    }
                    _recentTracksData.value =
                        favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                }

                else -> {
                    proceedLoadingError(loadingStatus)
                }
            }
        }
    }

    /**
     * Records LoadMoreTracks so a failed page can be retried. Nothing loads if _tracksData is
     * null, and otherwise paging always goes through loadTracks with currentCollection.
     */
    fun getMoreTracks() {
        musicLibraryActionHistory.add(MusicLibraryAction.LoadMoreTracks)
        _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Loading)
        _tracksData.value?.size
            ?.let { loadTracks(currentCollection) }
    }

    /**
     * True while the last paged response reported a next page.
     */
    fun hasNextPage() = nextPageParams != null

    /**
     * The listener uses setValue, so the player must invoke it on the main thread.
     */
    fun startListeningPlaybackProgress() {
        audioPlayer.setPositionUpdateListener { position ->
            _selectedTrackCurrentPosition.setValue(getPlaybackDurationInPercents(position))
        }
    }

    /**
     * For example, a position of 30000 ms in a 120000 ms track gives 25, and with no selected
     * track the result is 0. The inner return exits the function directly with the computed value.
     */
    private fun getPlaybackDurationInPercents(currentPosition: Long): Int {
        return selectedTrack?.run {
            val duration = trackData.durationMs.toFloat()
            return ((currentPosition.toFloat() / duration) * 100).toInt()
        } ?: run {
            0
        }
    }

    /**
     * Play track in player or pause it.
     */
    fun togglePlayback(
        data: MusicLibraryData.Track,
        sourceData: PlaybackDataSource = PlaybackDataSource.TRACKS,
    ) {
        // Taps are ignored while an extracted track is waiting for setTrackProceeded.
        if (!isProceedingTrack) {
            // Any download left from a previous selection is dropped before the new selection is
            // made.
            cancelTrackDownloading()
            setSelectedTrack(data, sourceData)
            when {
                // Tapping the playing track stops it: its flags are cleared, progress goes back to
                // 0 and the player is reset.
                data.isPlaying -> {
                    updatePlayback(data, sourceData)

                    audioPlayer.pause()
                    _selectedTrackCurrentPosition.setValue(0)
                    audioPlayer.reset()
                }

                // Marks this track as playing in its list and starts it from position 0.
                hasConnection -> {
                    updatePlayback(data, sourceData)
                    audioPlayer.prepareTrack(data.trackData.uri)
                    audioPlayer.play(true, 0L)
                }

                else -> {
                    audioPlayer.pause()
                    // When offline, records TrackPlay so proceedTryAgain can replay the tap once a
                    // connection is back.
                    musicLibraryActionHistory.add(MusicLibraryAction.TrackPlay)
                    _musicLibraryNoConnectionState.setValue(true)
                }
            }
        }
    }

    /**
     * resetPlayingState leaves selectedTrack null, and clearing the resume flag keeps onStart from
     * restarting playback.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    /**
     * isFavoriteList is passed on as handleFavoriteData. Only when it is true does removing the
     * selected track also stop its playback.
     */
    fun onBookmarkTap(
        track: MusicLibraryData.Track,
        isFavoriteList: Boolean = false,
    ) {
        // Adds the track to the favorites or removes it on the server, then reloads them.
        viewModelScope.launch {
            applyBookmarkTap(track, isFavoriteList)
        }
    }

    /**
     * Clears the playing flag in all four lists and forgets the selected track.
     */
    private fun resetPlayingState() {
        _tracksData.value?.let { trackList ->
            trackList.resetPlaying()
        }.let(_tracksData::setValue)

        _favoriteTracksData.value?.let { trackList ->
            trackList.resetPlaying()
        }.let(_favoriteTracksData::setValue)

        _recentTracksData.value?.let { trackList ->
            trackList.resetPlaying()
        }.let(_recentTracksData::setValue)

        _homeData.value?.let { value ->
            value.copy(
                popularTracks = value.popularTracks.resetPlaying()
            )
        }?.let { value ->
            _homeData.setValue(value)
        }
        selectedTrack = null
    }

    fun openAllCategories() {
        handleAction(MusicLibraryAction.OpenAllCategories)
    }

    fun openAllGenres() {
        handleAction(MusicLibraryAction.OpenAllGenres)
    }

    /**
     * Clears the tracks before navigating, so the popular screen does not show rows from a
     * previous list.
     */
    fun openAllPopular() {
        _tracksData.setValue(emptyList())
        handleAction(MusicLibraryAction.OpenAllPopular)
    }

    /**
     * getMoreTracks later pages through currentCollection.
     */
    fun openCategory(category: MusicLibraryCategory) {
        _tracksData.setValue(emptyList())
        currentCollection = category
        handleAction(MusicLibraryAction.OpenTracks(category))
    }

    fun openSearch() {
        handleAction(MusicLibraryAction.OpenSearch)
    }

    fun clearSearchList() {
        _tracksData.setValue(emptyList())
    }

    fun onCancelSearch() {
        _searchCancelEvent.setValue(Event(true))
    }

    /**
     * A blank query means no search will run, so the placeholder goes straight to Idle.
     */
    fun setSearchProgress(query: String) {
        val progressState = when {
            query.isNotBlank() -> MusicLibraryPlaceholderState.LoadingFirstData
            else -> MusicLibraryPlaceholderState.Idle
        }
        _musicLibraryProgressState.setValue(progressState)
    }

    /**
     * Kept so proceedTryAgain can repeat the last search after a connection error.
     */
    private var lastSearchQuery = ""
    /**
     * The query is stored even when empty. An empty query clears the list instead of searching,
     * while a query of only spaces still searches. For later pages, prepareForTracksRequest
     * replaces the LoadingFirstData set here with Loading.
     */
    fun searchTracks(query: String, loadFirstPage: Boolean = false) {
        lastSearchQuery = query
        if (query.isNotEmpty()) {
            _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.LoadingFirstData)
            loadTracksJob?.cancel()

            val pageNumber = getPageNumber(loadFirstPage)

            prepareForTracksRequest(pageNumber)

            loadTracksJob = viewModelScope.launch {
                val loadingStatus = searchTracksInternal(query, pageNumber)
                _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.Idle)

                when (loadingStatus) {
                    is MusicLibraryLoadingStatus.Success -> {
                        val trackList = mutableListOf<MusicLibraryData.Track>().apply {
                            _tracksData.value?.let { oldList ->
                                addAll(oldList)
                            }
                            addAll(loadingStatus.trackList.asTracks())
                        }
                        _tracksData.setValue(
                            favoriteTracksMapper.mapFavoriteTracks(trackList, _favoriteTracksData.value)
                        )
                    }

                    else -> {
                        proceedLoadingError(loadingStatus)
                    }
                }
            }
        } else {
            clearSearchList()
        }
    }

    fun setTabsScroll(isVisible: Boolean) {
        _musicLibraryTabsScrollState.setValue(isVisible)
    }

    /**
     * Any status that is not Error is ignored. Every error stops playback; a ConnectionError shows
     * the no-connection state, and any other error emits MusicLibraryError.
     */
    private fun proceedLoadingError(status: MusicLibraryLoadingStatus) {
        if (status is MusicLibraryLoadingStatus.Error) {
            _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
            stopPlayback()
            when (status.error) {
                is TrackLoadingException.ConnectionError -> {
                    _musicLibraryNoConnectionState.setValue(true)
                }

                else -> {
                    _musicLibraryAction.setValue(Event(MusicLibraryAction.MusicLibraryError))
                }
            }
        }
    }

    /**
     * The next-page check happens at call time, and the LoadMore placeholder is shown 300 ms
     * later.
     */
    fun setupLoadMoreButton() {
        if (hasNextPage()) {
            viewModelScope.launch {
                delay(300)
                _musicLibraryProgressState.setValue(MusicLibraryPlaceholderState.LoadMore)
            }
        }
    }

    /**
     * Removes every TrackPlay, TrackDowload and LoadMoreTracks entry, so after the offline state
     * is dismissed only navigation actions are retried.
     */
    private fun deleteTrackActionsFromHistory() {
        musicLibraryActionHistory.removeIf { it.isTrackAction() }
    }

    fun hideNoConnection() {
        // The != false check also covers a null value.
        if (_musicLibraryNoConnectionState.value != false) {
            _musicLibraryNoConnectionState.setValue(false)
        }
        deleteTrackActionsFromHistory()
    }

    /**
     * Does nothing while offline. Track actions pop themselves before replaying, because the
     * replayed call can push the same action again; for example, getMoreTracks always adds
     * LoadMoreTracks.
     */
    fun proceedTryAgain() {
        if (hasConnection) {
            _musicLibraryNoConnectionState.setValue(false)
            when (val lastAction = getLastAction()) {
                is MusicLibraryAction.OpenAllCategories -> {
                    getAllCollections()
                }

                is MusicLibraryAction.OpenAllGenres -> {
                    getAllGenres()
                }

                is MusicLibraryAction.OpenFeatured -> {
                    getFeaturedData()
                }

                is MusicLibraryAction.OpenTracks -> {
                    getTracks(lastAction.category)
                }

                is MusicLibraryAction.OpenAllPopular -> {
                    // Retries with the default loadFirstPage of false, continuing from
                    // nextPageParams.
                    getAllTracks()
                }

                is MusicLibraryAction.OpenSearch -> {
                    searchTracks(lastSearchQuery)
                }

                is MusicLibraryAction.TrackPlay -> {
                    popAction()
                    // With no selected track, the whole method returns here, after the entry has
                    // already been popped.
                    togglePlayback(selectedTrack ?: return, playbackSourceData)
                }

                is MusicLibraryAction.TrackDowload -> {
                    popAction()
                    // Replays the play tap first, so the track is marked as playing. Then it
                    // replays the selection, whose download starts only for a playing track.
                    selectedTrack?.let { trackItem ->
                        togglePlayback(trackItem, playbackSourceData)
                        onTrackSelected(trackItem)
                    }
                }

                is MusicLibraryAction.LoadMoreTracks -> {
                    popAction()
                    getMoreTracks()
                }

                else -> {
                    Log.w(TAG, "No action to repeat")
                }
            }
        }
    }

    fun getLastAction() = musicLibraryActionHistory.lastOrNull()

    /**
     * removeLast throws on an empty history. The callers here pop only after getLastAction has
     * returned an entry.
     */
    fun popAction() {
        musicLibraryActionHistory.removeLast()
    }

    /**
     * A download needs a connection, no extracted track waiting to be applied and a track that is
     * currently playing. Before the download starts, the track is marked as downloading in all
     * four lists.
     */
    fun onTrackSelected(data: MusicLibraryData.Track) {
        if (hasConnection) {
            val isAlreadyDownloading = isProceedingTrack
            val isPlaying = data.isPlaying

            if (!isAlreadyDownloading && isPlaying) {
                _tracksData.value?.let { value ->
                    value.prepareTracksToDownloading(data)
                }.let(_tracksData::setValue)

                _favoriteTracksData.value?.let { value ->
                    value.prepareTracksToDownloading(data)
                }.let(_favoriteTracksData::setValue)

                _recentTracksData.value?.let { value ->
                    value.prepareTracksToDownloading(data)
                }.let(_recentTracksData::setValue)

                _homeData.value?.let { value ->
                    value.copy(
                        popularTracks = value.popularTracks.prepareTracksToDownloading(data)
                    )
                }?.let(_homeData::setValue)
                downloadTrack(data)
            }
        } else {
            audioPlayer.pause()
            // When offline, the player is paused and TrackDowload is recorded so proceedTryAgain
            // can repeat it.
            musicLibraryActionHistory.add(MusicLibraryAction.TrackDowload)
            _musicLibraryNoConnectionState.setValue(true)
        }
    }

    /**
     * Stops loading, downloading and extraction, unblocks togglePlayback and resets the
     * placeholder. The player itself is not paused here.
     */
    fun cancelMusicLibraryJobs() {
        loadTracksJob?.cancel()

        cancelTrackDownloading()

        isProceedingTrack = false

        _musicLibraryProgressState.postValue(MusicLibraryPlaceholderState.Idle)
    }

    /**
     * Uses .value, so it must be called on the main thread. The action is added to the history
     * before it is emitted.
     */
    private fun handleAction(action: MusicLibraryAction) {
        musicLibraryActionHistory.add(action)
        _musicLibraryAction.value = Event(action)
    }

    fun clearRecentList() {
        _recentTracksData.setValue(emptyList())
    }

    /**
     * Resumes from the position saved by onStop.
     */
    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    /**
     * For example, a 200000 ms track at 40 percent saves 80000 ms. Because progress is a whole
     * percent, the resume point can be up to 2000 ms early for that track. Without a selected
     * track the saved values keep their old contents, but the player is paused either way.
     */
    fun onStop() {
        selectedTrack?.let { trackItem ->
            wasPlayingBeforeOnStop = audioPlayer.isPlaying()
            val currentPosition = _selectedTrackCurrentPosition.value ?: 0
            playerPositionBeforeOnStop = (trackItem.trackData.durationMs.toFloat() * currentPosition / 100)
                .toLong()
        }
        audioPlayer.pause()
    }

    /**
     * Stops the connection listener that construction started.
     */
    override fun onCleared() {
        super.onCleared()
        connectionManager.stopListenConnectionChanges()
    }

    sealed class MusicLibraryAction : Parcelable {

        /**
         * These three actions replay a selection or a page. deleteTrackActionsFromHistory removes
         * them.
         */
        fun isTrackAction() = this is TrackDowload || this is TrackPlay || this is LoadMoreTracks

        @Parcelize
        object OpenSearch : MusicLibraryAction()

        @Parcelize
        object OpenFeatured : MusicLibraryAction()

        @Parcelize
        object OpenFavorite : MusicLibraryAction()

        @Parcelize
        object OpenRecent : MusicLibraryAction()

        @Parcelize
        object OpenAllCategories : MusicLibraryAction()

        @Parcelize
        object OpenAllPopular : MusicLibraryAction()

        @Parcelize
        data class OpenTracks(val category: MusicLibraryCategory) : MusicLibraryAction()

        @Parcelize
        object OpenAllGenres : MusicLibraryAction()

        /**
         * Emitted by extractRawData once extraction ends. soundRawData is nullable in this type.
         */
        @Parcelize
        data class ApplyTrack(
            val track: MusicLibraryTrack,
            val soundRawData: SoundRawData?
        ) : MusicLibraryAction()

        @Parcelize
        object TrackPlay : MusicLibraryAction()

        @Parcelize
        object TrackDowload : MusicLibraryAction()

        @Parcelize
        object LoadMoreTracks : MusicLibraryAction()

        @Parcelize
        object MusicLibraryError : MusicLibraryAction()
    }

    /**
     * LoadingFirstData is set before a first page or first featured load, Loading for later pages
     * and refreshes, and LoadMore by setupLoadMoreButton. Idle is set when a load ends.
     */
    sealed class MusicLibraryPlaceholderState {
        object Idle : MusicLibraryPlaceholderState()

        object Loading : MusicLibraryPlaceholderState()

        object LoadingFirstData : MusicLibraryPlaceholderState()

        object LoadMore : MusicLibraryPlaceholderState()
    }

    /**
     * Runs inside loadCategoryInternal on the IO dispatcher. An empty result becomes
     * CategoriesNotFound, and the categories are carried in the trackList field of Success.
     */
    private suspend fun MusicLibraryViewModel.loadCategoryStatus(categoriesType: CategoryType): MusicLibraryLoadingStatus {

        val result = when (categoriesType) {
            CategoryType.COLLECTION -> musicLibraryTrackLoader.loadCollections()
            CategoryType.GENRE -> musicLibraryTrackLoader.loadGenres()
        }

        return when (result) {
            is Result.Data -> {
                val categories = result.data.map { MusicLibraryData.Category(it) }

                if (categories.isNotEmpty()) {
                    MusicLibraryLoadingStatus.Success(
                        trackList = categories
                    )
                } else {
                    MusicLibraryLoadingStatus.Error(TrackLoadingException.CategoriesNotFound())
                }
            }
            is Result.Failure -> MusicLibraryLoadingStatus.Error(result.exception)
        }
    }

    /**
     * Loads favorites and emits that single status into the given collector.
     */
    private suspend fun MusicLibraryViewModel.emitFavoriteTracks(
        collector: FlowCollector<MusicLibraryLoadingStatus>
    ) {
        val favoriteTracks = loadFavoriteTracksInternal()

        collector.emit(favoriteTracks)
    }

    /**
     * Loads the featured page and emits that single status into the given collector.
     */
    private suspend fun MusicLibraryViewModel.emitFeaturedData(
        collector: FlowCollector<MusicLibraryLoadingStatus>
    ) {
        val featuredData = getFeaturedInternal()

        collector.emit(featuredData)
    }

    /**
     * Must run on the main thread, since it uses .value. Idle is set only on success; on error,
     * proceedLoadingError posts Idle instead.
     */
    private suspend fun MusicLibraryViewModel.loadRecentTracksPage(loadFirstPage: Boolean, pageNumber: Int) {
        // Loading the first page starts from an empty list
        if (loadFirstPage) {
            _recentTracksData.value = emptyList()
        }

        when (val recentTracks = loadRecentTracksInternal(pageNumber)) {
            is MusicLibraryLoadingStatus.Success -> {
                val newRecentTracks: MutableList<MusicLibraryData.Track> = arrayListOf()
                _recentTracksData.value?.let {
                    newRecentTracks.addAll(it)
                }

                newRecentTracks.addAll(recentTracks.trackList.asTracks())

                _recentTracksData.value = favoriteTracksMapper.mapFavoriteTracks(
                    trackList = newRecentTracks,
                    favoriteList = _favoriteTracksData.value
                )

                _musicLibraryProgressState.value = MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
            }
            else -> proceedLoadingError(recentTracks)
        }
    }

    /**
     * Favorites and home data are applied only when both loads succeed, and a featured error is
     * reported before any favorites error. Favorites are set first so the home tracks are mapped
     * against them.
     */
    private fun MusicLibraryViewModel.onFeaturedLoaded(
        featuredLoadingStatus: MusicLibraryLoadingStatus,
        favoriteTracksLoadingStatus: MusicLibraryLoadingStatus
    ) {
        when (featuredLoadingStatus) {
            is MusicLibraryLoadingStatus.SuccessLoadFeatured -> {
                when (favoriteTracksLoadingStatus) {
                    is MusicLibraryLoadingStatus.Success -> {
                        _favoriteTracksData.value = arrayListOf<MusicLibraryData.Track>().apply {
                            addAll(favoriteTracksLoadingStatus.trackList.asTracks())
                        }

                        _homeData.postValue(
                            featuredLoadingStatus.featuredData.copy(
                                favoriteTracksMapper.mapFavoriteTracks(
                                    trackList = featuredLoadingStatus.featuredData.popularTracks,
                                    favoriteList = _favoriteTracksData.value
                                )
                            )
                        )

                        _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle)
                    }
                    else -> proceedLoadingError(favoriteTracksLoadingStatus)
                }
            }
            else -> proceedLoadingError(featuredLoadingStatus)
        }
    }

    /**
     * A connection error uses .value, so this must be called on the main thread, while any other
     * error is posted.
     */
    private fun MusicLibraryViewModel.onTrackDownloadFailed(
        trackUrl: Uri, exception: TrackLoadingException
    ) {
        Log.w(TAG, "Error while downloading audio track = $trackUrl")

        if (exception is TrackLoadingException.ConnectionError) {
            _musicLibraryNoConnectionState.value = true
        } else {
            _musicLibraryAction.postValue(Event(MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError))
        }
    }

    private fun MusicLibraryViewModel.onTrackDownloaded(
        trackUrl: Uri,
        updatedTrackData: MusicLibraryTrack
    ) {
        // Continues the same chain as the success callback in downloadTrackInternal.
        Log.d(TAG, "Audio track is downloaded successfully = $trackUrl")
        extractRawData(updatedTrackData)
    }

    /**
     * Adds the track to favorites or removes it from them, then reloads the favorite tracks
     * and refreshes the track lists.
     */
    internal suspend fun MusicLibraryViewModel.applyBookmarkTap(
        track: MusicLibraryData.Track,
        handleFavoriteData: Boolean
    ) {
        // The track's current isFavorite decides the request: a favorite is removed, and any other
        // track is added.
        val result = if (track.trackData.isFavorite) {
            if (handleFavoriteData) {
                cancelSelectedFavoriteTrack(track)
            }
            musicLibraryTrackLoader.requestRemoveTrackFromFavorites(track.trackData)
        } else {
            musicLibraryTrackLoader.requestAddTrackToFavorites(track.trackData)
        }

        // Any result other than Data stops here with the snackbar, and the lists stay as they
        // were.
        if (result !is Result.Data) {
            Log.w(TAG, "Error on add/remove favorite track, check auth token")
            _errorSnackbarData.postValue(Event(true))
            return
        }

        // The local update comes first, so every list shows the change before the server reload.
        // If favorites were never loaded, this writes null.
        val newFavorites = _favoriteTracksData.value?.let { current ->
            current.validateFavoriteList(track)
        }
        _favoriteTracksData.value = newFavorites
        updateTrackLists()

        // Then favorites are reloaded from the server. If the reload fails, the local update stays
        // in place.
        val favoriteData = loadFavoriteTracksInternal()
        if (favoriteData is MusicLibraryLoadingStatus.Success) {
            if (handleFavoriteData) {
                // Runs again with the same pre-tap track, so a removed favorite that is selected
                // at this point also stops playing.
                cancelSelectedFavoriteTrack(track)
            }
            _favoriteTracksData.value = favoriteData.trackList.asTracks()
            updateTrackLists()
        }
    }
}
