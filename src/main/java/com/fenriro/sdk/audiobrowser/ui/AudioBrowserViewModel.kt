/*
 * Runs an audio browser screen as one reducer. Public methods and callbacks emit actions into
 * typeActionFlow, and a single scan over a Stack of AudioBrowserState handles each one.
 * performAction runs the side effects (loads, playback, downloads) and the getNewState overloads
 * apply the resulting state change. The top of the stack is published to currentStateData on the
 * main thread, so the stack doubles as navigation history: opening a category pushes, and Back
 * pops and reloads the revealed category. Loads and downloads run as single replaceable jobs whose
 * results come back as further actions, never by touching the stack directly. Recent actions are
 * kept so RetryLastOperation can replay the latest initial load, category opening or download, and
 * connection changes become lost or restored actions only on transitions.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.collection.LimitedQueue
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.ui.Event
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow

/**
 * remoteTrackLoader serves categories and their tracks, localTrackLoader serves the library, and
 * audioBrowserConfig picks which of them the root screen uses.
 */
class AudioBrowserViewModel(
    private val remoteTrackLoader: TrackLoader,
    private val localTrackLoader: TrackLoader,
    private val audioPlayer: AudioPlayer,
    private val sdkDownloadManager: SdkDownloadManager,
    private val audioTrackHolder: AudioTrackHolder,
    private val connectionManager: ConnectionManager,
    val trackDataValidator: TrackDataValidator,
    val durationFormatter: DurationFormatter,
    val audioBrowserConfig: AudioBrowserConfig
) : ViewModel() {

    /**
     * At most one load runs: loadTracks and loadCategories cancel this job before starting the
     * next, so a cancelled load never emits its result over a newer screen.
     */
    private var loadTracksJob: Job? = null
    /**
     * Single active download; a new load, a new download, Back and FinishDownloadingTrack all
     * cancel it.
     */
    private var downloadTrackJob: Job? = null
    /**
     * Offset of the page last requested by loadTracks; LoadMoreTracks adds the size of the shown
     * page to it, and every first-page load resets it to 0.
     */
    private var loadedTrackOffset = 0

    // One time events
    private val _askLibraryPermissions = MutableLiveData<Event<Boolean>>()
    val askLibraryPermissions: LiveData<Event<Boolean>> = _askLibraryPermissions
    /**
     * Last position reported by the player's update listener, starting at 0; ResumeSelectedTrack
     * plays from this value.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0L)
    val selectedTrackCurrentPosition: LiveData<Long> = _selectedTrackCurrentPosition

    /**
     * Mirrors the top of the state stack and is set only by the collector in init, so it receives
     * null once Back has emptied the stack.
     */
    private val _currentStateData = MutableLiveData<AudioBrowserState>()
    val currentStateData: LiveData<AudioBrowserState> = _currentStateData
    /**
     * Fires only when the connection drops while a track is selected, after playback has been
     * stopped.
     */
    private val _connectionToastEvent = MutableLiveData<Event<Boolean>>()
    val connectionToastEvent: LiveData<Event<Boolean>> = _connectionToastEvent

    /**
     * If our application has no connection to the internet. This field saves previous state of connection.
     */
    var recentlyHasConnection = true


    /**
     * loadTracksAndReport compares this value with CONNECTED before a remote category load.
     */
    val connectionLiveData: LiveData<ConnectionState> = connectionManager.hasConnection.asLiveData()
    val activeAudioTrack: LiveData<TrackData?> = audioTrackHolder.audioTrackData

    /**
     * Actions in arrival order, created with HISTORY_SIZE; RetryLastOperation searches it
     * backwards and trims it.
     */
    private val actionHistory = LimitedQueue<AudioBrowserTypeAction>(HISTORY_SIZE)
    /**
     * Feeds the debounced search collector started in init; replay 1 keeps the latest query
     * available to it.
     */
    private val searchQueryChannel = MutableSharedFlow<String>(replay = 1)
    /**
     * Entry point for actions. tryEmit never suspends, so callbacks and public methods can post
     * from any thread, and replay 1 plus one extra slot buffer actions while the scan is busy.
     */
    private val typeActionFlow = MutableSharedFlow<AudioBrowserTypeAction>(replay = 1, extraBufferCapacity = 1)

    init {
        // The same Stack object is mutated in place and carried through every step. scan first
        // emits the initial stack; then, for each action, it records the action, runs
        // performAction and, when a state action comes back, applies it. Once the stack is empty,
        // every later action is ignored.
        val scanFlow = typeActionFlow.scan(getInitialState()) { accumulator, value ->
            if (accumulator.isEmpty()) return@scan accumulator
            actionHistory.add(value)
            val action = performAction(accumulator.peek(), value)
            action?.let { getNewState(accumulator, it) } ?: accumulator
        }
            // Back from the only state empties the stack; the null state then closes the sheet.
            .map { if (it.isEmpty()) null else it.peek() }
            .flowOn(Dispatchers.IO)
        // Main.immediate makes each LiveData assignment happen directly on the main thread.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            scanFlow.collect { state ->
                _currentStateData.value = state
            }
        }

        // loadInitialData is called directly here rather than through the flow, so its action is
        // recorded by hand for RetryLastOperation to find.
        actionHistory.add(AudioBrowserTypeAction.LoadInitialData)
        loadInitialData()
        // Assigning LiveData.value needs the main thread, so the player has to call this listener
        // there.
        audioPlayer.setPositionUpdateListener { position ->
            _selectedTrackCurrentPosition.value = position
        }

        // Runs in viewModelScope on the main thread, so search-triggered loads start from there
        // while other loads start from the scan on IO.
        viewModelScope.launch {
            // Only the last query within SEARCH_QUERY_DELAY_MS is loaded. Example: typing "a",
            // "ab", "abc" within 200 ms triggers one load, for "abc".
            // The query is applied to what is shown: categories, a category's tracks or the library.
            searchQueryChannel.debounce(SEARCH_QUERY_DELAY_MS).collect(AudioBrowserFilterCollector(this@AudioBrowserViewModel))
        }

        // Local library changes trigger a reload only while the library is shown; UpdateLibrary
        // checks the same condition again when the scan processes it.
        localTrackLoader.requestUpdates {
            if (_currentStateData.value?.contentData is ContentData.Library) {
                typeActionFlow.tryEmit(AudioBrowserTypeAction.UpdateLibrary)
            }
            true
        }
        // Paired with stopListenConnectionChanges in onCleared.
        connectionManager.startListenConnectionChanges()
    }

    private fun cancelTrackDownloadingInternal() {
        downloadTrackJob?.cancel()
        downloadTrackJob = null
    }

    /**
     * Replaces any running download. Completion and failure return as FinishDownloadingTrack and
     * SetLoadingStatus(Error) actions, so the list changes only through the reducer.
     */
    private fun downloadTrackInternal(track: DurationTrackData, categoryTitle: String) {
        Log.d(TAG, "Download track = ${track.uri}")
        cancelTrackDownloadingInternal()
        downloadTrackJob = viewModelScope.launch {
            sdkDownloadManager.downloadTrackInternal(
                track,
                categoryTitle,
                { downloadedTrack ->
                    typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(downloadedTrack))
                },
                { error ->
                    typeActionFlow.tryEmit(AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.Error(error)))
                }
            )
        }
    }

    /**
     * Remote configs open on the root category list, Categories(null), when the remote loader has
     * categories, and otherwise on an uncategorised track list; LOCAL opens on the library. The
     * root starts InProgress without the retry flag.
     */
    private fun getInitialState(): Stack<AudioBrowserState> {
        val contentData = when (audioBrowserConfig) {
            AudioBrowserConfig.REMOTE_LOCAL, AudioBrowserConfig.REMOTE -> {
                if (remoteTrackLoader.hasCategories) ContentData.Categories(null) else ContentData.Tracks(null)
            }

            AudioBrowserConfig.LOCAL -> ContentData.Library
        }
        return Stack<AudioBrowserState>().also {
            it.add(
                AudioBrowserState(
                    loadingStatus = LoadingStatus.InProgress(false),
                    contentData = contentData,
                    searchQuery = "",
                    selectedTrack = null,
                    downloadedTrack = null,
                    lastChosenItem = null
                )
            )
        }
    }

    /**
     * Applies a state action to the stack in place and returns that same stack. Most overloads
     * replace only the top state with pop and push; OpenCategory and OpenLibrary push a screen,
     * and Back pops one.
     */
    private fun getNewState(
        currentStates: Stack<AudioBrowserState>,
        action: AudioBrowserStateAction
    ): Stack<AudioBrowserState> {
        when (action) {
            AudioBrowserStateAction.OpenLibrary -> {
                val newState = AudioBrowserState(
                    loadingStatus = LoadingStatus.InProgress(false),
                    contentData = ContentData.Library,
                    searchQuery = "",
                    selectedTrack = null,
                    downloadedTrack = null,
                    lastChosenItem = null
                )
                // In LOCAL mode the root already is the library, so it is replaced rather than
                // stacked. In remote modes the library sits above the remote screens, and Back
                // returns to them.
                if (audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    currentStates.pop()
                }
                currentStates.push(newState)
            }

            is AudioBrowserStateAction.OpenCategory -> {
                getNewState(action, currentStates)
            }

            AudioBrowserStateAction.Back -> {
                // Popping the last state empties the stack, which ends the browser. Otherwise the
                // revealed screen is reloaded if it has a category, replacing it via
                // OpenCategory(replaceExisting = true); the root category list and the library
                // keep their stored status.
                currentStates.pop()
                if (currentStates.isNotEmpty()) {
                    when (val contentData = currentStates.peek().contentData) {
                        is ContentData.Categories -> {
                            contentData.category?.let { reopenCategory(BrowserTrackData.Category(it)) }
                        }

                        is ContentData.Library -> {}
                        is ContentData.Tracks -> {
                            contentData.category?.let { reopenCategory(BrowserTrackData.Category(it)) }
                        }
                    }
                }
            }

            is AudioBrowserStateAction.LoadMoreTracks -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.PerformSearch -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.SetLoadingStatus -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.SetSelectedTrack -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.StartDownloadingTrack -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.FinishDownloadingTrack -> {
                getNewState(action, currentStates)
            }

            is AudioBrowserStateAction.RetryLastOperation -> {
                getNewState(action, currentStates)
            }
        }
        return currentStates
    }

    /**
     * Keeps the result as downloadedTrack only when its source is LOCAL. It then clears
     * isDownloading on every track, which also covers a cancelled download.
     */
    private fun getNewState(action: AudioBrowserStateAction.FinishDownloadingTrack, currentStates: Stack<AudioBrowserState>) {
        var newState = currentStates.peek()
        newState =
            newState.copy(downloadedTrack = if (action.track.source == TrackSource.LOCAL) action.track else null)
        currentStates.pop()
        currentStates.push(newState)
        currentStates.updateStateWithList { trackList ->
            trackList.map {
                if (it is BrowserTrackData.Track) it.copy(isDownloading = false) else it
            }
        }
    }

    /**
     * While the next page loads, the top becomes SuccessLoadMore carrying the page being left, and
     * lastChosenItem points at its last item. A status that isn't Success gives an empty list, and
     * the query is reset to empty.
     */
    private fun getNewState(action: AudioBrowserStateAction.LoadMoreTracks, currentStates: Stack<AudioBrowserState>) {
        val currentState = currentStates.peek()
        val trackList = (action.status as? LoadingStatus.Success)?.trackList ?: emptyList()
        val newState = AudioBrowserState(
            loadingStatus = LoadingStatus.SuccessLoadMore(trackList),
            contentData = ContentData.Tracks(action.category),
            searchQuery = "",
            selectedTrack = currentState.selectedTrack,
            downloadedTrack = currentState.downloadedTrack,
            lastChosenItem = trackList.lastOrNull()
        )
        currentStates.pop()
        currentStates.push(newState)
    }

    /**
     * Example: opening category A with replaceExisting = false sets the current top's
     * lastChosenItem to A and pushes an InProgress state for A with lastChosenItem null. With
     * replaceExisting = true, as Back uses, the top is popped and its lastChosenItem moves to the
     * replacement.
     */
    private fun getNewState(
        action: AudioBrowserStateAction.OpenCategory,
        currentStates: Stack<AudioBrowserState>
    ) {
        val category = action.data.trackCategory
        val contentData = if (category.hasSubCategories) {
            ContentData.Categories(category)
        } else {
            ContentData.Tracks(category)
        }
        val currentState = currentStates.peek()
        // Read before anything is popped, so a retry spinner set by RetryLastOperation carries
        // over to the new screen.
        val isRetry = currentState.loadingStatus is LoadingStatus.InProgress && currentState.loadingStatus.isRetry
        val lastChosenItem = if (action.replaceExisting && !currentStates.isEmpty()) {
            currentStates.pop().lastChosenItem
        } else {
            val newState = currentStates.peek().copy(
                lastChosenItem = BrowserTrackData.Category(action.data.trackCategory)
            )
            currentStates.pop()
            currentStates.push(newState)
            null
        }
        currentStates.push(
            AudioBrowserState(
                loadingStatus = LoadingStatus.InProgress(isRetry),
                contentData = contentData,
                searchQuery = "",
                selectedTrack = null,
                downloadedTrack = null,
                lastChosenItem = lastChosenItem
            )
        )
    }

    private fun getNewState(
        action: AudioBrowserStateAction.PerformSearch,
        currentStates: Stack<AudioBrowserState>
    ) {
        // Stores the query on the top state only; the reload itself comes from the debounced
        // searchQueryChannel.
        var newState = currentStates.peek()
        newState = newState.copy(searchQuery = action.query)
        currentStates.pop()
        currentStates.push(newState)
    }

    private fun getNewState(
        action: AudioBrowserStateAction.RetryLastOperation,
        currentStates: Stack<AudioBrowserState>
    ) {
        // Marks the top InProgress(true). The replayed action was queued in performAction and is
        // processed in a later scan step, so it and the delayed progress both see the retry flag.
        if (currentStates.isNotEmpty()) {
            var newState = currentStates.peek()
            newState = newState.copy(
                loadingStatus = LoadingStatus.InProgress(true)
            )
            currentStates.pop()
            currentStates.push(newState)
        }
    }

    private fun getNewState(
        action: AudioBrowserStateAction.SetLoadingStatus,
        currentStates: Stack<AudioBrowserState>
    ) {
        // A Success list is re-marked so that only the track whose id equals the selected track's
        // id shows as playing. Any other status is stored as is and replaces the shown list.
        val currentState = currentStates.peek()
        val status = if (action.status is LoadingStatus.Success) {
            val trackList = action.status.trackList.map {
                if (it is BrowserTrackData.Track) {
                    it.copy(
                        isPlaying = it.durationTrackData.id == currentState.selectedTrack?.id
                    )
                } else {
                    it
                }
            }
            LoadingStatus.Success(trackList)
        } else {
            action.status
        }
        val newState = currentState.copy(loadingStatus = status)
        currentStates.pop()
        currentStates.push(newState)
    }

    private fun getNewState(
        action: AudioBrowserStateAction.SetSelectedTrack,
        currentStates: Stack<AudioBrowserState>
    ) {
        val currentState = currentStates.peek()
        val currentStatus = currentState.loadingStatus
        val status = if (currentStatus is LoadingStatus.Success) {
            val updatedSuccessTrackList = updateTrackList(currentStatus.trackList, action.track)
            LoadingStatus.Success(updatedSuccessTrackList)
        } else if (currentStatus is LoadingStatus.SuccessLoadMore) {
            val updatedSuccessTrackList = updateTrackList(currentStatus.trackList, action.track)
            LoadingStatus.SuccessLoadMore(updatedSuccessTrackList)
        } else {
            currentStatus
        }
        // A new selection becomes a playing Track item. Clearing a selection keeps the previous
        // lastChosenItem, and clearing when nothing was selected gives null.
        val lastChosenItem = if (action.track != null) {
            BrowserTrackData.Track(action.track, isPlaying = true, isDownloading = false)
        } else if (currentState.selectedTrack != null) {
            currentState.lastChosenItem
        } else {
            null
        }
        val newState = currentState.copy(
            loadingStatus = status,
            selectedTrack = action.track,
            lastChosenItem = lastChosenItem
        )
        currentStates.pop()
        currentStates.push(newState)
    }

    private fun getNewState(
        action: AudioBrowserStateAction.StartDownloadingTrack,
        currentStates: Stack<AudioBrowserState>
    ) {
        // Only the track with the matching id is flagged, inside whichever success variant is
        // shown.
        currentStates.updateStateWithList { trackList ->
            trackList.map {
                if (it is BrowserTrackData.Track && it.durationTrackData.id == action.track.id) {
                    it.copy(isDownloading = true)
                } else {
                    it
                }
            }
        }
    }

    private fun loadCategories(
        category: TrackCategory? = null,
        filter: String,
        loader: TrackLoader
    ) {
        // synchronized serialises the cancel-and-replace of loadTracksJob, because loads start
        // both from the scan on IO and from the search collector on the main thread.
        synchronized(this) {
            cancelTrackDownloadingInternal()
            loadTracksJob?.cancel()
            loadTracksJob = viewModelScope.launch {
                // Progress appears only if loading outlasts SHOW_PROGRESS_DELAY_MS; cancelling
                // this job right after the result arrives stops a late spinner.
                val loadingJob = showDelayedProgress(this)
                val loadingStatus = loadCategoryInternal(category, filter, loader)
                loadingJob.cancel()
                // Connection errors become LostInternetConnection, so stopping playback and
                // setting the error status happen in one place.
                val action = if (loadingStatus is LoadingStatus.Error && loadingStatus.error is TrackLoadingException.ConnectionError)
                    AudioBrowserTypeAction.LostInternetConnection
                else
                    AudioBrowserTypeAction.SetLoadingStatus(loadingStatus)
                typeActionFlow.tryEmit(action)
            }
        }
    }

    private suspend fun loadCategoryInternal(category: TrackCategory?, filter: String, loader: TrackLoader): LoadingStatus {
        return withContext(Dispatchers.IO) {
            loadCategoryStatus(loader, category, filter)
        }
    }

    private fun loadInitialData() {
        when (audioBrowserConfig) {
            AudioBrowserConfig.REMOTE_LOCAL, AudioBrowserConfig.REMOTE -> {
                if (remoteTrackLoader.hasCategories) {
                    loadCategories(loader = remoteTrackLoader, filter = "")
                } else {
                    loadTracks("", loader = remoteTrackLoader)
                }
            }

            // LOCAL loads nothing here; the library is first requested through the permission
            // event.
            AudioBrowserConfig.LOCAL -> typeActionFlow.tryEmit(AudioBrowserTypeAction.AskLibraryPermissions)
        }
    }

    private fun loadTracks(
        filter: String,
        category: TrackCategory? = null,
        loader: TrackLoader,
        previousItemCount: Int = 0,
        searchCount: Int = 0
    ) {
        synchronized(this) {
            cancelTrackDownloadingInternal()
            loadTracksJob?.cancel()
            // Set before the launch, so a LoadMoreTracks processed while this page is still
            // loading already counts from the new offset.
            loadedTrackOffset = previousItemCount
            loadTracksJob = viewModelScope.launch {
                val loadingJob = showDelayedProgress(this)
                // searchCount is passed on as the loader's limit.
                val loadingStatus = loadTracksInternal(category, filter, loader, previousItemCount, searchCount)
                loadingJob.cancel()
                val action = if (loadingStatus is LoadingStatus.Error && loadingStatus.error is TrackLoadingException.ConnectionError)
                    AudioBrowserTypeAction.LostInternetConnection
                else
                    AudioBrowserTypeAction.SetLoadingStatus(loadingStatus)
                typeActionFlow.tryEmit(action)
            }
        }
    }

    private suspend fun loadTracksInternal(
        category: TrackCategory?,
        filter: String,
        loader: TrackLoader,
        previousItemCount: Int,
        searchCount: Int,
    ): LoadingStatus {
        return withContext(Dispatchers.IO) {
            loadTracksStatus(loader, category, filter, previousItemCount, searchCount)
        }
    }

    /**
     * Runs inside scan, so currentState is the top before this action. It returns the state action
     * to apply, or null when the stack stays as it is.
     */
    private fun performAction(
        currentState: AudioBrowserState,
        action: AudioBrowserTypeAction
    ): AudioBrowserStateAction? {
        return when (action) {
            AudioBrowserTypeAction.AskLibraryPermissions -> {
                // Ask permissions
                _askLibraryPermissions.postValue(Event(true))
                null
            }

            AudioBrowserTypeAction.LoadInitialData -> {
                loadInitialData()
                null
            }

            AudioBrowserTypeAction.OpenLibrary -> {
                // Open Library
                loadTracks("", loader = localTrackLoader)
                AudioBrowserStateAction.OpenLibrary
            }

            is AudioBrowserTypeAction.OpenCategory -> {
                // Open Category
                val category = action.data.trackCategory
                // The same hasSubCategories rule decides the state side in getNewState, and both
                // loads use the current query.
                if (category.hasSubCategories) {
                    loadCategories(category, currentState.searchQuery, remoteTrackLoader)
                } else {
                    loadTracks(currentState.searchQuery, category, remoteTrackLoader)
                }
                AudioBrowserStateAction.OpenCategory(action.data, action.replaceExisting)
            }

            AudioBrowserTypeAction.ResetSelectedTrack -> {
                // Pause and reset stop the player before the selection is cleared.
                audioPlayer.pause()
                audioPlayer.reset()
                AudioBrowserStateAction.SetSelectedTrack(null)
            }

            AudioBrowserTypeAction.Back -> {
                // The player is paused but not reset, and any running download stops.
                audioPlayer.pause()
                cancelTrackDownloadingInternal()
                AudioBrowserStateAction.Back
            }

            AudioBrowserTypeAction.LoadMoreTracks -> {
                val contentData = currentStateData.value
                val category = contentData?.contentData as? ContentData.Tracks
                val searchQuery = contentData?.searchQuery ?: ""
                // Requires a Success top state; the cast throws otherwise. Example: with
                // loadedTrackOffset 0 and 20 items shown, offset 20 is requested; when those 20
                // arrive as Success, the next call asks for 40.
                val successLoadingStatus = currentState.loadingStatus as LoadingStatus.Success
                loadTracks(searchQuery, category?.category, remoteTrackLoader, loadedTrackOffset + successLoadingStatus.trackList.size)
                AudioBrowserStateAction.LoadMoreTracks(category?.category, successLoadingStatus)
            }

            is AudioBrowserTypeAction.PerformSearch -> {
                // The query is stored in the state right away and loaded only after the debounce.
                searchQueryChannel.tryEmit(action.query)
                AudioBrowserStateAction.PerformSearch(action.query)
            }

            is AudioBrowserTypeAction.SetLoadingStatus -> {
                AudioBrowserStateAction.SetLoadingStatus(action.status)
            }

            is AudioBrowserTypeAction.TogglePlayback -> {
                // Tapping the selected track again stops and clears it; any other track is
                // prepared and played from 0. The tracks are compared with equals.
                val newSelectedTrack = if (currentState.selectedTrack == action.track) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    null
                } else {
                    audioPlayer.prepareTrack(action.track.uri)
                    audioPlayer.play(true, 0L)
                    action.track
                }
                AudioBrowserStateAction.SetSelectedTrack(newSelectedTrack)
            }

            is AudioBrowserTypeAction.PauseSelectedTrack -> {
                audioPlayer.pause()
                null
            }

            is AudioBrowserTypeAction.ResumeSelectedTrack -> {
                // Falls back to 0 if no position has been reported.
                audioPlayer.play(true, _selectedTrackCurrentPosition.value ?: 0L)
                null
            }

            is AudioBrowserTypeAction.StartDownloadingTrack -> {
                downloadTrackInternal(action.track, action.categoryTitle)
                AudioBrowserStateAction.StartDownloadingTrack(action.track)
            }

            is AudioBrowserTypeAction.FinishDownloadingTrack -> {
                // Also reached from cancelDownloadingTrack; there, cancelling the job is what
                // stops the download.
                cancelTrackDownloadingInternal()
                AudioBrowserStateAction.FinishDownloadingTrack(action.track)
            }

            AudioBrowserTypeAction.UpdateLibrary -> {
                // Checked again because the screen may have changed since the loader's update was
                // emitted.
                if (currentState.contentData is ContentData.Library) {
                    loadTracks(currentState.searchQuery, loader = localTrackLoader)
                }
                null
            }

            AudioBrowserTypeAction.RetryLastOperation -> {
                val operations = listOf(
                    AudioBrowserTypeAction.LoadInitialData::class,
                    AudioBrowserTypeAction.OpenCategory::class,
                    AudioBrowserTypeAction.StartDownloadingTrack::class
                )
                // Example: history [LoadInitialData, OpenCategory(A), SetLoadingStatus,
                // RetryLastOperation] picks OpenCategory(A) at index 1 and removes 3 - 1 + 1 = 3
                // entries, so the replay is recorded again as the newest. With no match,
                // LoadInitialData is used: lastIndexOf gives -1, coerced to 0, and the whole
                // history is cleared.
                val retryOperation = actionHistory.findLast { operations.contains(it::class) } ?: AudioBrowserTypeAction.LoadInitialData
                val retryOperationIndex = actionHistory.lastIndexOf(retryOperation).coerceAtLeast(0)
                repeat(actionHistory.lastIndex - retryOperationIndex + 1) {
                    actionHistory.removeLast()
                }
                // Queued behind this step, so the RetryLastOperation state below is applied before
                // the replay is processed.
                typeActionFlow.tryEmit(retryOperation)

                AudioBrowserStateAction.RetryLastOperation(retryOperation)
            }

            AudioBrowserTypeAction.ResetActiveAudioTrack -> {
                // Writes to the shared holder directly; activeAudioTrack reflects the change.
                audioTrackHolder.audioTrack = null
                null
            }

            AudioBrowserTypeAction.LostInternetConnection -> {
                // Playback stops and the toast fires only with a selected track, but the screen
                // always switches to a connection error.
                if (currentState.selectedTrack != null) {
                    audioPlayer.pause()
                    audioPlayer.reset()
                    _connectionToastEvent.postValue(Event(true))
                }
                AudioBrowserStateAction.SetLoadingStatus(LoadingStatus.Error(TrackLoadingException.ConnectionError()))
            }

            AudioBrowserTypeAction.RestoreInternetConnection -> {
                // The library is local and needs no connection, so restoring the connection there
                // triggers no retry.
                if (currentState.contentData != ContentData.Library) {
                    retryLastOperation()
                }
                null
            }
        }
    }

    private fun reopenCategory(category: BrowserTrackData.Category) {
        // replaceExisting = true makes the reload take the place of the revealed screen instead of
        // stacking a copy.
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenCategory(category, replaceExisting = true))
    }

    /**
     * After the delay the coroutine resumes on the caller's dispatcher and reads the status at
     * that moment, so an InProgress(true) from RetryLastOperation keeps its retry flag.
     */
    private fun showDelayedProgress(scope: CoroutineScope): Job {
        return scope.launch {
            withContext(Dispatchers.IO) {
                delay(SHOW_PROGRESS_DELAY_MS)
            }
            val currentLoadingStatus = _currentStateData.value?.loadingStatus
            val isRetry = currentLoadingStatus is LoadingStatus.InProgress && currentLoadingStatus.isRetry
            typeActionFlow.tryEmit(AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.InProgress(isRetry)))
        }
    }

    /**
     * Applies transform to the list of a Success or SuccessLoadMore top, keeping the variant;
     * other statuses stay unchanged.
     */
    private fun Stack<AudioBrowserState>.updateStateWithList(transform: (List<BrowserTrackData>) -> List<BrowserTrackData>) {
        val currentState = peek()
        val updatedStatus = when (currentState.loadingStatus) {
            is LoadingStatus.Success -> {
                LoadingStatus.Success(
                    transform(currentState.loadingStatus.trackList)
                )
            }

            is LoadingStatus.SuccessLoadMore -> {
                LoadingStatus.SuccessLoadMore(
                    transform(currentState.loadingStatus.trackList)
                )
            }

            else -> {
                currentState.loadingStatus
            }
        }
        val newState = currentState.copy(loadingStatus = updatedStatus)
        pop()
        push(newState)
    }

    /**
     * Same isPlaying rule as SetLoadingStatus uses; a null selection clears the flag on every
     * track.
     */
    private fun updateTrackList(
        trackList: List<BrowserTrackData>,
        selectedTrack: DurationTrackData?
    ): List<BrowserTrackData> = trackList.map {
        if (it is BrowserTrackData.Track) {
            it.copy(
                isPlaying = it.durationTrackData.id == selectedTrack?.id
            )
        } else {
            it
        }
    }

    fun askLibraryPermissions() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.AskLibraryPermissions)
    }

    fun cancelDownloadingTrack(trackData: BrowserTrackData.Track) {
        // Reuses FinishDownloadingTrack, so the job is cancelled and every isDownloading flag is
        // cleared.
        typeActionFlow.tryEmit(
            AudioBrowserTypeAction.FinishDownloadingTrack(
                trackData.durationTrackData
            )
        )
    }

    fun downloadTrack(trackData: BrowserTrackData.Track) {
        typeActionFlow.tryEmit(
            AudioBrowserTypeAction.StartDownloadingTrack(
                track = trackData.durationTrackData,
                categoryTitle = (_currentStateData.value?.contentData as? ContentData.Tracks)?.category?.title ?: ""
            )
        )
    }

    fun handleBackPressed() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.Back)
    }

    fun handleInternetConnection(connectionState: ConnectionState) {
        // Acts only on transitions and ignores UNDEFINED. Example: with recentlyHasConnection
        // true, the first disconnected state emits LostInternetConnection and repeats do nothing;
        // the next connected state emits RestoreInternetConnection.
        if (connectionState != ConnectionState.UNDEFINED) {
            if (connectionState.isConnected() && recentlyHasConnection.not()) {
                //Restoration connection. Retry last operation
                typeActionFlow.tryEmit(AudioBrowserTypeAction.RestoreInternetConnection)
            } else if (connectionState.isConnected().not() && recentlyHasConnection) {
                typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
            }
            recentlyHasConnection = connectionState.isConnected()
        }
    }

    fun loadMoreTracks() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.LoadMoreTracks)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the listeners started in init. The player is released in onClose, not here.
        localTrackLoader.cancelUpdateListener()
        connectionManager.stopListenConnectionChanges()
    }

    fun onClose() {
        audioPlayer.release()
    }

    fun openCategory(data: BrowserTrackData.Category) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenCategory(data, replaceExisting = false))
    }

    fun openLibrary() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenLibrary)
    }

    fun pauseSelectedTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.PauseSelectedTrack)
    }

    fun performSearch(query: String) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.PerformSearch(query))
    }

    fun resetActiveAudioTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResetActiveAudioTrack)
    }

    fun resumeSelectedTrack() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResumeSelectedTrack)
    }

    fun retryLastOperation() {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.RetryLastOperation)
    }

    fun setSelectedTrackPosition(positionMs: Long) {
        // Seeks the player directly without an action, so the state stack is left untouched.
        audioPlayer.seekTo(positionMs)
    }

    fun stopPlayback() {
        // Goes through ResetSelectedTrack, so the scan pauses and resets the player and clears the
        // selection.
        typeActionFlow.tryEmit(AudioBrowserTypeAction.ResetSelectedTrack)
    }

    fun togglePlayback(data: BrowserTrackData.Track) {
        typeActionFlow.tryEmit(AudioBrowserTypeAction.TogglePlayback(data.durationTrackData))
    }

    companion object {
        private val TAG = AudioBrowserViewModel::class.java.simpleName

        /**
         * Loads that finish sooner than this never show a progress state.
         */
        private const val SHOW_PROGRESS_DELAY_MS = 300L
        /**
         * Window for debouncing searchQueryChannel in init.
         */
        private const val SEARCH_QUERY_DELAY_MS = 200L

        /**
         * Capacity passed to actionHistory.
         */
        private const val HISTORY_SIZE = 10
    }

    /**
     * An empty result is an error: EmptyCategory when there is no filter, CategoriesNotFound when
     * a query matched nothing. A loader failure passes its exception through.
     */
    private suspend fun loadCategoryStatus(
            trackLoader: TrackLoader,
            category: TrackCategory?,
            filter: String): LoadingStatus {

        return when (val result: Result<List<TrackCategory>> = trackLoader.loadCategories(category,
            filter = filter)) {
            is Result.Data -> {
                val categoryData = result.data.map { category -> BrowserTrackData.Category(category) }
                if (categoryData.isNotEmpty()) {
                    LoadingStatus.Success(categoryData)
                } else {
                    LoadingStatus.Error(
                        if (filter.isEmpty()) { TrackLoadingException.EmptyCategory() }
                        else { TrackLoadingException.CategoriesNotFound() }
                    )
                }
            }
            is Result.Failure -> {
                LoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * Asks for every TrackType in DESC order, paged by offset and limit. New items start neither
     * playing nor downloading; an empty result gives EmptyLibrary without a filter and
     * TracksNotFound with one.
     */
    private suspend fun loadTracksStatus(
            trackLoader: TrackLoader,
            category: TrackCategory?,
            filter: String,
            offset: Int,
            limit: Int): LoadingStatus {
        return when (val result: Result<List<DurationTrackData>> =
                trackLoader.loadTracks(
                    category = category,
                    type = TrackType.ALL,
                    sortOder = SortOrder.DESC,
                    filter = filter,
                    offset = offset,
                    limit = limit)) {
            is Result.Data -> {
                val tracksData = result.data.map { trackData ->
                    BrowserTrackData.Track(trackData, false, false)
                }
                if (tracksData.isNotEmpty()) {
                    LoadingStatus.Success(tracksData)
                } else {
                    LoadingStatus.Error(
                        if (filter.isEmpty()) { TrackLoadingException.EmptyLibrary() }
                        else { TrackLoadingException.TracksNotFound() }
                    )
                }
            }
            is Result.Failure -> {
                LoadingStatus.Error(result.exception)
            }
        }
    }

    /**
     * This custom FlowCollector handles search action of [AudioBrowserViewModel].
     */
    private class AudioBrowserFilterCollector(
        private val model: AudioBrowserViewModel
    ) : FlowCollector<String>{

        override suspend fun emit(filter: String) {
            // Reads the content shown when the debounced query arrives, not when it was typed.
            when (val content = model.currentStateData.value?.contentData) {
                // try to load categories remotely if we are in category list
                is ContentData.Categories -> model.loadCategories(content.category, filter, model.remoteTrackLoader)
                // try to load tracks remotely if we are in the list of some category tracks
                is ContentData.Tracks -> model.loadTracks(filter, content.category, model.remoteTrackLoader)
                // try to load tracks locally if we are in library
                is ContentData.Library -> model.loadTracks(filter, loader = model.localTrackLoader)
                // if content data is null then there is nothing to load
                null -> Log.w("AudioBrowserViewModel", "Unhandled state - null")
            }
        }
    }

    private class AudioBrowserStateCollector(
        private val model: AudioBrowserViewModel
    ) : FlowCollector<AudioBrowserState> {

        override suspend fun emit(state: AudioBrowserState) {
            // LiveData.value assignment needs the main thread, so the states must be collected
            // there.
            model._currentStateData.value = state
        }
    }

    private suspend fun collectStates(
            states: Flow<AudioBrowserState>,
            model: AudioBrowserViewModel) {
        states.collect(AudioBrowserStateCollector(model))
    }

    private suspend fun CoroutineScope.loadTracksAndReport(
            model: AudioBrowserViewModel,
            category: TrackCategory?,
            filter: String,
            trackLoader: TrackLoader,
            offset: Int,
            limit: Int) {

        // firstly check connection if we are in remote mode
        if (category != null && model.connectionLiveData.value != ConnectionState.CONNECTED) {
            model.typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
        } else {
            // stop playback and show delayed progress only when loading the first page
            // of a category or when loading the library, not when appending tracks
            val lastDelayJob = if (category == null || offset == 0) {
                // stopPlayback only emits ResetSelectedTrack, so the player reset happens when the
                // scan processes it.
                model.stopPlayback()
                model.showDelayedProgress(this)
            } else {
                null
            }
            // now we make loading
            val status: LoadingStatus = model.loadTracksInternal(category, filter, trackLoader, offset, limit)
            // after loading we cancel the progress
            lastDelayJob?.cancel()
            // and if we lost connection, then report the lost connection
            // directly instead of the error status
            model.typeActionFlow.tryEmit(
                if (status is LoadingStatus.Error &&
                    status.error is TrackLoadingException.ConnectionError) {
                    AudioBrowserTypeAction.LostInternetConnection
                } else {
                    AudioBrowserTypeAction.SetLoadingStatus(status)
                }
            )
        }
    }

    /**
     * Failures from a download: ConnectionError becomes LostInternetConnection, and any other
     * exception becomes an Error status on the shown list.
     */
    internal class TrackDownloadErrorHandler(private val model: AudioBrowserViewModel) : (TrackLoadingException) -> Unit {
        override fun invoke(exception: TrackLoadingException) {
            model.typeActionFlow.tryEmit(
                if (exception is TrackLoadingException.ConnectionError) {
                    AudioBrowserTypeAction.LostInternetConnection
                } else {
                    AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.Error(exception))
                }
            )
        }
    }

    internal class TrackDownloadedHandler(private val model: AudioBrowserViewModel) : (DurationTrackData) -> Unit {
        /**
         * Passes on the track data returned by the download, which decides whether downloadedTrack
         * is set.
         */
        override fun invoke(updatedTrackData: DurationTrackData) {
            model.typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(updatedTrackData))
        }
    }
}
