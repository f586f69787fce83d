/*
 * Backs a music browser screen. It loads featured and search result pages through the track loader
 * on the IO dispatcher, merges them into a LiveData list of Track rows with isPlaying and
 * isDownloading flags, and previews tracks with the audio player. Choosing the previewed track
 * downloads it, extracts its raw data and emits an ApplyTrack action. Paging is driven by
 * nextPageParams, and preview state by selectedTrack. The isTrackInProgress gate is set once
 * ApplyTrack is posted and blocks playback and selection until setTrackProceeded or
 * cancelTrackJobs clears it. An action history records what failed offline so that proceedTryAgain
 * can repeat it.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData.Track
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryLoadingStatus
import com.fenriro.sdk.audiobrowser.data.musicLibrary.asTracks
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetDownloading
import com.fenriro.sdk.audiobrowser.data.musicLibrary.resetPlaying
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ui.Event


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes through .value inside viewModelScope coroutines run on the main dispatcher, since
 * withContext(Dispatchers.IO) returns to the caller's context before those writes.
 */
class SoundstripeViewModel(
    private val soundstripeTrackLoader: SoundstripeTrackLoader,
    private val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
    private val sdkDownloadManager: SdkDownloadManager,
    private val connectionManager: ConnectionManager,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator,
) : ViewModel() {
    private val _musicLibraryAction =
        MutableLiveData<Event<MusicLibraryViewModel.MusicLibraryAction>>()
    /**
     * Stack of user actions; lastAction reads its top, so reading lastAction while it is empty
     * throws NoSuchElementException.
     */
    private val musicLibraryActionHistory = mutableListOf<MusicLibraryViewModel.MusicLibraryAction>()
    private val _musicLibraryProgressState =
        MutableLiveData<MusicLibraryViewModel.MusicLibraryPlaceholderState>()
    /**
     * Turns true whenever a load, download or playback attempt finds no connection, and false on
     * hideNoConnection or a successful retry.
     */
    private val _musicLibraryNoConnectionState = MutableLiveData(false)
    private val _searchCancelEvent = MutableLiveData(Event(false))
    private val _tracksData: MutableLiveData<List<MusicLibraryData.Track>> = MutableLiveData()
    /**
     * Playback position of the selected track as a whole percentage, not milliseconds.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0)

    val tracksData: LiveData<List<Track>>
        get() = _tracksData

    val searchCancelEvent: LiveData<Event<Boolean>>
        get() =  _searchCancelEvent

    val selectedTrackCurrentPosition: LiveData<Int>
        get() = _selectedTrackCurrentPosition

    /**
     * Captured by onStop and consumed by onStart to resume playback after the screen returns.
     */
    var playerPositionBeforeOnStop: Long = 0L
    var wasPlayingBeforeOnStop: Boolean = false

    val musicLibraryAction: LiveData<Event<MusicLibraryViewModel.MusicLibraryAction>>
        get() = _musicLibraryAction

    val musicLibraryProgressState: LiveData<MusicLibraryViewModel.MusicLibraryPlaceholderState>
        get() = _musicLibraryProgressState

    val musicLibraryNoConnectionState: LiveData<Boolean>
        get() = _musicLibraryNoConnectionState

    /**
     * Snapshot of the browsing list and its paging taken by openSearch and restored by
     * onSearchClose, so closing search returns to the same pages.
     */
    private var bufferTrackList: List<Track> = listOf()
    private var bufferPageParams: PageParams? = null
    val isProceedingTrack: Boolean
        get() = isTrackInProgress
    /**
     * Row matching the last toggled track, looked up before its flags change; used to keep
     * isPlaying on freshly loaded pages, to compute progress and to replay track actions.
     */
    private var selectedTrack: Track? = null
    /**
     * Null means there is no further page to request, which is what hasNextPage reports.
     */
    private var nextPageParams: PageParams? = null
    private var loadTracksJob: Job? = null
    private var applyTrackJob: Job? = null
    /**
     * Starts true and is then overwritten by every emission of the connection flow collected in
     * init.
     */
    var hasConnection: Boolean = true
    private val connectionStateUpdateJob: Job
    private var lastSearchQuery: String
    /**
     * Set once raw data is extracted and ApplyTrack is posted; while true, togglePlayback and
     * onTrackSelected do nothing.
     */
    private var isTrackInProgress: Boolean = false
    val lastAction: MusicLibraryViewModel.MusicLibraryAction
        get() = musicLibraryActionHistory.last()

    init {
        connectionManager.startListenConnectionChanges()
        // The collector lives in viewModelScope, so it stops when the ViewModel is cleared;
        // onCleared stops the listening started on the line above.
        connectionStateUpdateJob = connectionManager.hasConnection.onEach { connection ->
            hasConnection = connection.isConnected()
        }.launchIn(viewModelScope)
        // lastSearchQuery has no initializer, so it must be assigned here.
        lastSearchQuery = ""
    }

    /**
     * Writes only when the value is not already false, which avoids a redundant emission. Removing
     * the track entries means a later retry does not replay a stale play or download.
     */
    fun hideNoConnection() {
        if (_musicLibraryNoConnectionState.value != false) {
            _musicLibraryNoConnectionState.value = false
        }
        deleteTrackActionsFromHistory()
    }

    private fun deleteTrackActionsFromHistory() {
        musicLibraryActionHistory.removeIf { action ->
            action.isTrackAction()
        }
    }

    /**
     * Acts only on the row that is currently previewing (isPlaying) and only when no track is
     * being applied. It marks just that row as downloading and clears the flag on every other row.
     * Offline, it records TrackDowload so that proceedTryAgain can repeat it.
     */
    fun onTrackSelected(data: Track) {
        if (hasConnection) {
            if (!isTrackInProgress && data.isPlaying) {
                _tracksData.value = _tracksData.value?.map { item ->
                    item.copy(isDownloading = item.trackData.id == data.trackData.id)
                }
                downloadTrack(data)
            }
        } else {
            audioPlayer.pause()
            musicLibraryActionHistory.add(MusicLibraryViewModel.MusicLibraryAction.TrackDowload)
            _musicLibraryNoConnectionState.value = true
        }
    }

    private fun downloadTrack(track: Track) {
        downloadTrackInternal(track.trackData)
    }

    /**
     * Any earlier download or extraction is cancelled first, so only one job is held in
     * applyTrackJob. On success, extractRawData replaces that job with the extraction job. A
     * ConnectionError shows the no-connection state and is recorded for retry; any other failure
     * emits MusicLibraryError.
     */
    private fun downloadTrackInternal(track: MusicLibraryTrack) {
        val trackUri = track.uri
        Log.d(TAG, "Download audio track = $trackUri")
        cancelApplyingTrack()

        applyTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                track,
                { updatedTrackData ->
                    Log.d(TAG, "Audio track is downloaded successfully = $trackUri")
                    extractRawData(updatedTrackData)
                },
                { exception ->
                    Log.w(TAG, "Error while downloading audio track = $trackUri")
                    when (exception) {
                        is TrackLoadingException.ConnectionError -> {
                            musicLibraryActionHistory.add(MusicLibraryViewModel.MusicLibraryAction.TrackDowload)
                            _musicLibraryNoConnectionState.value = true
                        }
                        else -> {
                            _musicLibraryAction.postValue(
                                Event(MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError)
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * The elapsed time is logged only for diagnostics. The gate is set before ApplyTrack is
     * posted, so a tap arriving right after the post is already ignored.
     */
    internal fun extractRawData(track: MusicLibraryTrack) {
        applyTrackJob = viewModelScope.launch {
            val t1 = SystemClock.elapsedRealtime()
            val raw = musicDataExtractor.extractRawData(track.uri, true)
            Log.d(TAG, "Time to extract raw audio track data = ${SystemClock.elapsedRealtime() - t1}")
            isTrackInProgress = true
            _musicLibraryAction.postValue(Event(MusicLibraryViewModel.MusicLibraryAction.ApplyTrack(track, raw)))
        }
    }

    /**
     * Cancels whichever job is held, whether a download or an extraction, and always leaves the
     * field null.
     */
    fun cancelApplyingTrack() {
        if (applyTrackJob != null) {
            Log.d(TAG, "Cancel applying audio track")
            applyTrackJob?.cancel()
        }
        applyTrackJob = null
    }

    /**
     * Rows whose id equals the selected track's id get isPlaying = true so the preview indicator
     * survives paging. For example, with selectedTrack id 7 and a page of ids 5, 7 and 9, only 7
     * is flagged. An empty page becomes a TracksNotFound error rather than an empty success.
     */
    private suspend fun getFeaturedInternal(page: Int): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            val result = soundstripeTrackLoader.loadHomePage(page)
            when (result) {
                is Result.Data -> {
                    val tracks = result.data.tracks.map { track ->
                        MusicLibraryData.Track(
                            trackData = track,
                            isPlaying = track.id == selectedTrack?.trackData?.id,
                            isDownloading = false
                        )
                    }.toMutableList()
                    nextPageParams = result.data.nextPage

                    if (tracks.isNotEmpty()) {
                        MusicLibraryLoadingStatus.Success(tracks)
                    } else {
                        MusicLibraryLoadingStatus.Error(TrackLoadingException.TracksNotFound())
                    }
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(result.exception)
                }

            }
        }
    }

    /**
     * Same mapping as getFeaturedInternal, except that an empty page is a Success with an empty
     * list, so a search with no hits shows no error.
     */
    private suspend fun searchTracksInternal(
        query: String,
        page: Int,
    ): MusicLibraryLoadingStatus {
        return withContext(Dispatchers.IO) {
            val result = soundstripeTrackLoader.searchTracks(query, page)
            when (result) {
                is Result.Data -> {
                    val tracks = result.data.tracks.map { track ->
                        Track(
                            trackData = track,
                            isPlaying = track.id == selectedTrack?.trackData?.id,
                            isDownloading = false
                        )
                    }.toMutableList()

                    nextPageParams = result.data.nextPage
                    MusicLibraryLoadingStatus.Success(tracks)
                }

                is Result.Failure -> {
                    MusicLibraryLoadingStatus.Error(result.exception)
                }
            }
        }
    }

    /**
     * Page 1 starts a fresh list and shows the full-screen loader. Later pages keep the list and
     * show the smaller Loading state.
     */
    private fun prepareForTracksRequest(page: Int) {
        if (page == 1) {
            nextPageParams = null
            _tracksData.value = listOf()
            _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData)
        } else {
            _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Loading)
        }
    }

    /**
     * Does nothing for a Success. An error always stops playback and returns the placeholder to
     * Idle before the no-connection or generic error state is chosen.
     */
    private fun proceedLoadingError(result: MusicLibraryLoadingStatus) {
        if (result is MusicLibraryLoadingStatus.Error) {
            _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle)
            stopPlayback()
            when (result.error) {
                is TrackLoadingException.ConnectionError -> {
                    _musicLibraryNoConnectionState.value = true
                }

                else -> {
                    _musicLibraryAction.value =
                        Event(MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError)
                }
            }
        }
    }

    /**
     * Clears every isDownloading flag before cancelling the job, so the UI does not keep a spinner
     * for a download that will never finish.
     */
    fun cancelTrackDownloading() {
        _tracksData.value?.let {
            _tracksData.value = it.resetDownloading()
        }
        cancelApplyingTrack()
    }

    /**
     * Whitespace-only queries count as blank and give Idle.
     */
    fun setSearchProgress(query: String) {
        _musicLibraryProgressState.value = if (!query.isBlank()) {
            MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
        } else {
            MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
        }
    }

    /**
     * Records OpenFeatured on every call, including page loads, so a retry reloads featured. A
     * null or empty list gets the full-screen loader. With loadFirstPage the result replaces the
     * list; otherwise it is appended, so 20 rows plus a page of 20 gives 40.
     */
    fun getFeaturedData(loadFirstPage: Boolean = false) {
        musicLibraryActionHistory.add(MusicLibraryViewModel.MusicLibraryAction.OpenFeatured)
        val page = getPageNumber(loadFirstPage)
        val state = if (_tracksData.value?.isEmpty() != false) {
            MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadingFirstData
        } else {
            MusicLibraryViewModel.MusicLibraryPlaceholderState.Loading
        }
        _musicLibraryProgressState.postValue(state)
        loadTracksJob = viewModelScope.launch {
            val result = getFeaturedInternal(page)

            if (result is MusicLibraryLoadingStatus.Success) {
                _musicLibraryProgressState.value = MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle
                val updateList = mutableListOf<Track>()
                if (!loadFirstPage) {
                    _tracksData.value?.let {
                        updateList.addAll(it)
                    }
                }
                updateList.addAll(result.trackList.asTracks())

                _tracksData.value = updateList
            } else {
                proceedLoadingError(result)
            }
        }
    }

    /**
     * Called by proceedTryAgain before replaying a track action, so the replay can record a fresh
     * entry if it fails again.
     */
    fun popAction() {
        musicLibraryActionHistory.removeLast()
    }

    fun hasNextPage() = nextPageParams != null

    /**
     * The query is stored even when it is empty so that proceedTryAgain searches the latest text.
     * Results are always appended to the current list, but page 1 goes through
     * prepareForTracksRequest, which empties the list first, so a first page replaces it. Idle is
     * set before the result is checked.
     */
    fun searchTracks(
        query: String,
        loadFirstPage: Boolean = false,
    ) {
        lastSearchQuery = query
        if (query.isNotEmpty()) {
            loadTracksJob = viewModelScope.launch {
                val page = getPageNumber(loadFirstPage)
                prepareForTracksRequest(page)
                val result = searchTracksInternal(query, page)
                _musicLibraryProgressState.value = MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle

                if (result is MusicLibraryLoadingStatus.Success) {
                    val updateList = mutableListOf<Track>()
                    _tracksData.value?.let {
                        updateList.addAll(it)
                    }
                    updateList.addAll(result.trackList.asTracks())

                    _tracksData.value = updateList
                } else {
                    proceedLoadingError(result)
                }
            }
        } else {
            clearSearchList()
        }
    }

    /**
     * Without loadFirstPage, the page comes from nextPageParams; when that is null, page 1 is
     * used.
     */
    private fun getPageNumber(loadFirstPage: Boolean): Int {
        return when (loadFirstPage) {
            true -> {
                nextPageParams = null
                1
            }
            false -> {
                nextPageParams?.pageNumber ?: 1
            }
        }
    }

    fun clearSearchList() {
        _tracksData.value = listOf()
    }

    /**
     * If openSearch never captured a snapshot, this restores an empty list and null paging.
     */
    fun onSearchClose() {
        nextPageParams = bufferPageParams
        _tracksData.value = bufferTrackList
    }

    /**
     * Stores the row from the current list, with its flags as they are before updatePlayback runs,
     * or null if no row has that id.
     */
    private fun setSelectedTrack(track: Track) {
        selectedTrack = _tracksData.value?.firstOrNull {
            it.trackData.id == track.trackData.id
        }
    }

    /**
     * Ignored while a track is being applied. A playing row is stopped, its progress is reset to 0
     * and the player is reset. A stopped row is marked as the only playing one and played from
     * position 0 when online. Offline, TrackPlay is recorded for retry instead.
     */
    fun togglePlayback(data: Track) {
        if (!isTrackInProgress) {
            cancelTrackDownloading()
            setSelectedTrack(data)
            if (data.isPlaying) {
                updatePlayback(data)
                audioPlayer.pause()
                _selectedTrackCurrentPosition.value = 0
                audioPlayer.reset()
            } else {
                if (hasConnection) {
                    updatePlayback(data)
                    audioPlayer.prepareTrack(data.trackData.uri)
                    audioPlayer.play(true, 0L)
                } else {
                    audioPlayer.pause()
                    musicLibraryActionHistory.add(MusicLibraryViewModel.MusicLibraryAction.TrackPlay)
                    _musicLibraryNoConnectionState.value = true
                }
            }
        }
    }

    /**
     * Clears the gate set in extractRawData; until this runs, playback toggling and track
     * selection stay blocked.
     */
    fun setTrackProceeded() {
        isTrackInProgress = false
    }

    /**
     * Stopping clears isPlaying on every row. Starting sets it on exactly the rows whose id
     * matches and clears it elsewhere.
     */
    private fun updatePlayback(track: Track) {
        if (track.isPlaying) {
            _tracksData.value = _tracksData.value?.map { item ->
                item.copy(
                    isPlaying = false
                )
            }
        } else {
            _tracksData.value = _tracksData.value?.map { item ->
                item.copy(
                    isPlaying = item.trackData.id == track.trackData.id
                )
            }
        }
    }

    fun onCancelSearch() {
        _searchCancelEvent.value = Event(true)
    }

    /**
     * Also clears selectedTrack and wasPlayingBeforeOnStop, so a following onStart does not
     * resume.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    /**
     * Converts the stored percentage back to milliseconds: a duration of 180000 ms at 25 gives
     * 45000. Precision is limited to whole percents. Without a selected track, the earlier saved
     * values are kept.
     */
    fun onStop() {
        selectedTrack?.let {
            wasPlayingBeforeOnStop = audioPlayer.isPlaying()
            val position = _selectedTrackCurrentPosition.value ?: 0

            playerPositionBeforeOnStop = (it.trackData.durationMs.toFloat() * position / 100).toLong()
        }

        audioPlayer.pause()
    }

    /**
     * Resumes without preparing a track again, so it relies on the player still holding the track
     * paused in onStop.
     */
    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    /**
     * The snapshot is taken only when the list exists. Pending loads and downloads are cancelled
     * before OpenSearch is recorded and emitted.
     */
    fun openSearch() {
        _tracksData.value?.let {
            bufferPageParams = nextPageParams
            bufferTrackList = it
        }

        cancelTrackJobs()
        handleAction(MusicLibraryViewModel.MusicLibraryAction.OpenSearch)
    }

    /**
     * hasNextPage is checked before the 300 ms delay, not after it.
     */
    fun setupLoadMoreButton() {
        if (hasNextPage()) {
            viewModelScope.launch {
                delay(300)
                _musicLibraryProgressState.value =
                    MusicLibraryViewModel.MusicLibraryPlaceholderState.LoadMore
            }
        }
    }

    fun startListeningPlaybackProgress() {
        audioPlayer.setPositionUpdateListener { playerPosition ->
            _selectedTrackCurrentPosition.value =
                getPlaybackDurationInPercents(playerPosition)
        }
    }

    /**
     * Records the action for retry and emits it once through Event.
     */
    private fun handleAction(action: MusicLibraryViewModel.MusicLibraryAction) {
        musicLibraryActionHistory.add(action)
        _musicLibraryAction.value = Event(action)
    }

    /**
     * Position over duration times 100, truncated: 30000 ms of 120000 ms gives 25. Returns 0 with
     * no selected track.
     */
    private fun getPlaybackDurationInPercents(currentMs: Long): Int {
        return selectedTrack?.let {
            ((currentMs / it.trackData.durationMs.toFloat()) * 100).toInt()
        } ?: 0
    }

    /**
     * Unlike cancelApplyingTrack, this also cancels page loading, clears the in-progress gate and
     * resets the placeholder to Idle.
     */
    fun cancelTrackJobs() {
        loadTracksJob?.cancel()
        cancelTrackDownloading()
        isTrackInProgress = false
        _musicLibraryProgressState.postValue(MusicLibraryViewModel.MusicLibraryPlaceholderState.Idle)
    }

    /**
     * Clearing selectedTrack stops later pages from marking any row as playing.
     */
    private fun resetPlayingState() {
        _tracksData.value?.let {
            _tracksData.value = it.resetPlaying()
        }
        selectedTrack = null
    }

    /**
     * Runs only when connected, and repeats the top action of the history. Featured and search
     * continue from the next page with the stored query. Track actions are popped first, then
     * replayed from selectedTrack through togglePlayback, and for a download also through
     * onTrackSelected; nothing is replayed if selectedTrack is null.
     */
    fun proceedTryAgain() {
        if (hasConnection) {
            _musicLibraryNoConnectionState.value = false
            when (lastAction) {
                is MusicLibraryViewModel.MusicLibraryAction.OpenFeatured -> {
                    getFeaturedData()
                }
                is MusicLibraryViewModel.MusicLibraryAction.OpenSearch -> {
                    searchTracks(lastSearchQuery)
                }
                is MusicLibraryViewModel.MusicLibraryAction.TrackPlay -> {
                    popAction()
                    selectedTrack?.let {
                        togglePlayback(it)
                    }
                }
                is MusicLibraryViewModel.MusicLibraryAction.TrackDowload -> {
                    popAction()
                    selectedTrack?.let {
                        togglePlayback(it)
                        onTrackSelected(it)
                    }
                }
                else -> Log.w(TAG, "No action to repeat")
            }
        }
    }

    /**
     * Stops the connection listening started in init; viewModelScope jobs are cancelled by the
     * framework.
     */
    override fun onCleared() {
        super.onCleared()
        connectionManager.stopListenConnectionChanges()
    }

    companion object {
        private const val TAG = "SoundstripeViewModel"
    }
}
