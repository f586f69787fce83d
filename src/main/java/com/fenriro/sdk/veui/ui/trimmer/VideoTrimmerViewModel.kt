package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.deleteIf
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.VETaskException
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.isTrackApplicable
import com.fenriro.sdk.ve.domain.toDurationList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.TrimmerTask
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionDrawable
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TrimRule
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * The constructor takes two duration extractors: the audio one measures the music track in
 * configureAudioPlayer, and the video one is handed to each TrimmerTask. singleVideoMode is only
 * reported back through isSingleVideoMode.
 */
internal class VideoTrimmerViewModel(
    private val context: Context,
    private val editorConfig: EditorConfig,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val timelineDurationFormatter: DurationFormatter,

    private val videoDecoderFactory: VideoDecoderFactory,

    internal val editorSessionHelper: EditorSessionHelper,
    private val draftManager: DraftManager,

    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val audioPlayer: AudioPlayer,
    private val aspectsProvider: AspectsProvider,
    private val hardwareClassProvider: HardwareClassProvider,
    private val vibrationManager: VibrationManager,

    private val sessionProvider: VideoTrimmerSessionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val audioDurationExtractor: DurationExtractor,
    private val videoDurationExtractor: DurationExtractor,

    private val singleVideoMode: Boolean,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val trimmerActionsProvider: TrimmerActionsProvider,
    private val editorEffects: EditorEffects,
    private val effectsRepository: EffectsRepository,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
) : EditorBaseViewModel() {

    /**
     * durationList holds per-range durations for the UI; changedVideoDurationMs is the trimmed
     * span (playToMs - playFromMs) while in Trimmer state and -1 in every other state, as set by
     * notifyDurationSum.
     */
    data class DurationResult(
        val durationList: List<Long>,
        val changedVideoDurationMs: Long,
    )

    /**
     * Baseline captured by the first getPipVolumeParams call; containsVolumeChanges compares
     * current volumes against it and reports no change while it is null.
     */
    private var initialVolumeParams: AdvancedAudioVolumeParams? = null
    /**
     * Length of one loop of the music track, stored by configureAudioPlayer and used as the loop
     * length when mapping video positions to track positions; stays -1 until a track is
     * configured.
     */
    private var audioTrackDataDurationMs: Long = -1
    /**
     * Track given to prepare; its fromMs and toMs bound audio playback and it is passed through in
     * every Success result.
     */
    private var audioTrackData: TrackData? = null
    /**
     * Set at the end of setup so that later setup calls return immediately and do not overwrite
     * edits made in the meantime.
     */
    private var isReady: Boolean = false

    /**
     * Outcome posted to _resultData by the done action: Progress when export has started, Success
     * with the final ranges and music track, Failure with the reason when validation, space or
     * re-encoding fails or the task is stopped.
     */
    sealed class TrimmerResult {
        data class Success(val videoRecordRanges: List<VideoRecordRange>, val trackData: TrackData?) :
            TrimmerResult()

        object Progress : TrimmerResult()
        data class Failure(val reason: Exception? = null) : TrimmerResult()
    }

    /**
     * Hold changes state for edited video range
     */
    private var activeVideoRecordRange: VideoRecordRange? = null

    /**
     * Temporal changes state for the range used for trimming during edit operation.
     * Changes in this range are automatically applied when edit operation was successful.
     */
    private var tempVideoRecordRange: VideoRecordRange? = null
    /**
     * Transition being edited while in Transitions state; selectTransition replaces it and
     * applySelectedTransition writes its provider into the timeline transitions.
     */
    private var activeTransitionData: TransitionData? = null
    /**
     * Player position relative to the start of the clip being trimmed, captured when Trimmer state
     * is entered and used as the Preview offset on cancel so playback returns to the same spot in
     * that clip.
     */
    private var activeVideoRangeOffsetPos: Long = 0

    /**
     * Video playback position before the state was changed.
     */
    private var lastStatePosition: Long = 0

    /**
     * Current video range window to map position while editing
     */
    internal var currentWindow = 0

    /**
     * Null until setTimelineThumbParams runs; loadTimelineThumbnails and
     * updateTimelineThumbCollectorVideoParams return early while it is null.
     */
    private var timelineThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * Created lazily by createTimelineThumbCollector and shut down and nulled by
     * stopTimelineVideoThumbsThread, so a later update creates a fresh collector thread.
     */
    private var timelineThumbsCollectorHandler: ThumbCollectorHandler? = null

    /**
     * Set by setTrimmerThumbParams; loadTrimmerThumbnails does nothing while it is null.
     */
    private var trimmerThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * Created lazily for the single-clip trimmer and shut down whenever Preview is entered from
     * Trimmer state.
     */
    private var trimmerThumbsCollectorHandler: ThumbCollectorHandler? = null

    /**
     * Background re-encoding thread; stopTrimmerThread interrupts it and drops the reference, and
     * trimVideo stops any previous one before starting a new one.
     */
    private var trimmerThread: TrimmerThread? = null

    /**
     * Posted through _actionsError when a delete of the last clip or a split too close to a clip
     * edge is refused.
     */
    enum class ActionError {
        DELETE,
        SPLIT
    }

    /**
     * Sub-screen the trimmer is showing; setState runs the player and data side effects for each
     * case before publishing it.
     */
    sealed class State {
        /**
         * @param offsetMs Trim view is trimming mode only. Offset to set to player position
         * @param aspectVisibility `true` If operations with aspect settings should be allowed
         */
        data class Preview(val offsetMs: Long = 0, val aspectVisibility: Boolean = false) : State()
        /**
         * Clip opened for single-clip trimming; the player plays only this clip while the state
         * lasts.
         */
        data class Trimmer(val recordToTrim: VideoRecordRange) : State()
        object Aspects : State()
        /**
         * Reorder mode; selectedRange is the clip to seek to on entry.
         */
        data class Thumbs(val selectedRange: VideoRecordRange) : State()
        /**
         * Transition editing for one clip boundary; the player plays a shortened two-clip preview.
         */
        data class Transitions(val selectedTransition: TransitionData) : State()
    }

    /**
     * Ranges and transitions pushed to the player; posToSeek is handed to the player as the start
     * position and defaults to -1 when no particular position is requested.
     */
    data class VideoData(
        val ranges: List<VideoRecordRange>,
        val transitions: List<TransitionData>,
        val posToSeek: Long = -1L,
    )

    /**
     * Metadata from the timeline collector thread, wrapped in Event so each result is consumed
     * once.
     */
    private val _timelineThumbParams =
        MutableLiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>>()
    /**
     * Trimmer view parameters built by trimmerThumbsCollectorConsumer once the collector reports
     * thumb metadata.
     */
    private val _trimmerParamsData = MutableLiveData<Event<TrimmerParams>>()

    /**
     * Main timeline data and the source that getCurrentVideoRecordRanges and getCurrentTransitions
     * read; starts empty with a seek to 0.
     */
    private val _timelineVideoData = MutableLiveData(VideoData(emptyList(), emptyList(), 0L))

    /**
     * Shortened two-clip data used only to preview one transition; never written back to the
     * timeline.
     */
    private val _transitionsVideoData = MutableLiveData<VideoData>()

    /**
     * Working copy of the ranges while reordering; swaps change only this until applyRangesOrder
     * commits it.
     */
    private val _thumbsVideoData = MutableLiveData<VideoData>()

    /**
     * Republishes only the main timeline data but forwards all three sources to the player, so
     * whichever source changed last decides what plays. As a MediatorLiveData it only receives
     * source changes while it has an active observer.
     */
    private val timelineVideoData: MediatorLiveData<VideoData> = MediatorLiveData<VideoData>().apply {
        addSource(_timelineVideoData) {
            value = it
            playVideoWithTransitions(it)
        }
        addSource(_transitionsVideoData) { playVideoWithTransitions(it) }
        addSource(_thumbsVideoData) { playVideoWithTransitions(it) }
    }

    // region LIVE DATA
    private val _timelineSelectedRangeData = MutableLiveData<VideoRecordRange?>(null)
    /**
     * Latest playback position in ms. In Trimmer state it is in source time of the trimmed clip
     * (player offset plus playFromMs), otherwise in total timeline time.
     */
    private val playerPositionData = MutableLiveData<Long>()
    private val _stateData = MutableLiveData<State>(State.Preview(0))
    private val _durationResultData = MutableLiveData<DurationResult>()
    private val _playState = MutableLiveData(PlayState.PAUSED)
    private val _playbackError = MutableLiveData<Event<PlaybackError>>()
    private val _actionsError = MutableLiveData<Event<ActionError>>()
    private val _resultData = MutableLiveData<Event<TrimmerResult>>()
    /**
     * Rotation of the clip being trimmed, published when Trimmer state is entered.
     */
    private var _rotation = MutableLiveData<Rotation>()

    /**
     * Initial list comes from getInitialAspectSettings, which reads the session at construction;
     * changes are observed internally to resize the player.
     */
    private val _aspectSettingsData =
        MutableLiveData<List<CheckableData<AspectSettings>>>(getInitialAspectSettings())

    /**
     * Rebuilt from _thumbsVideoData whenever the working copy changes, keeping the check on the
     * item with the same mediaId, so a swapped clip stays checked. If nothing was checked, nothing
     * is checked afterwards.
     */
    private val checkableVideoThumbs = MediatorLiveData<List<CheckableData<VideoRecordRange>>>().apply {
        addSource(_thumbsVideoData) { videoData ->
            val ranges = videoData?.ranges ?: emptyList()
            val checkedRange = value?.firstOrNull { it.checked }?.data?.mediaId

            value = ranges.map {
                CheckableData(it, checkedRange == it.mediaId)
            }
        }
    }

    /**
     * Updated by checkSelectedRangeRelativePosition: true only while the playback position lies
     * inside the selected clip.
     */
    private val isSplitAvailable = MutableLiveData(true)
    /**
     * A change of selection presence rebuilds the list with all actions on or all off except
     * ADJUST_VOLUME; a split-flag change instead enables DELETE only with more than one clip,
     * SPLIT by the flag and every other action unconditionally. distinctUntilChanged skips
     * repeated identical selections.
     */
    private val trimmerActions = MediatorLiveData<List<CheckableData<TrimmerAction>>>().apply {
        val rangeWithoutNulls = _timelineSelectedRangeData.distinctUntilChanged()
        addSource(rangeWithoutNulls) { value = getActionList(it != null) }
        addSource(isSplitAvailable) { splitAvailable ->
            value?.let { value = it.toggleActionButtons(splitAvailable) }
        }
    }

    /**
     * Transition choices, with the empty provider first and checked initially.
     */
    private val _checkableTransitions =
        MutableLiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(
            getInitialCheckableTransitions()
        )

    /**
     * replay = 1 lets a new collector get the latest bitmaps at once, and DROP_OLDEST makes
     * tryEmit always succeed without suspending, so the collector callback never blocks.
     */
    private val timelineThumbsData: MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>> =
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val singleTrimmerThumbsData: MutableSharedFlow<List<Bitmap>> =
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Limits built from the editor config; the minimum, maximum and per-item values are read back
     * for export validation, the trimmer window and trimmer parameters.
     */
    private val trimRule: TrimRule = TrimRule(
        editorConfig.maxTotalVideoDurationMs,
        editorConfig.minTotalVideoDurationMs,
        editorConfig.trimmerMinSourceVideoDurationMs,
    )

    /**
     * Live data with the flag if new source video file could be added
     */
    private val availableToAddNewSourcesData: LiveData<Boolean> =
        timelineVideoData.map { it.ranges.size < editorConfig.maxMediaSources }

    /**
     * Copies taken at setup for containsChanges; it stays empty on a fresh start, so any non-empty
     * timeline then counts as changed.
     */
    private var initialVideoList: List<VideoRecordRange> = listOf()

    /**
     * Zoom scale of the timeline thumbnails, set with the timeline config; getThumbsCollectRanges
     * divides the visible duration by it.
     */
    private var timelineThumbsScale: Double = 1.0

    // endregion

    private val timelineThumbsCollectorConsumer: VideoThumbsMessageConsumer =
        object : VideoThumbsMessageConsumer {
            override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
                timelineThumbsData.tryEmit(data)
            }

            // Reassigning the position with its own value re-notifies position observers, so the
            // container redraws against the new thumb metadata without a real seek.
            override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
                _timelineThumbParams.value = Event(result)
                // NOTE Updating thumb container info
                playerPositionData.value = playerPositionData.value
            }
        }

    private val trimmerThumbsCollectorConsumer = object : VideoThumbsMessageConsumer {
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            singleTrimmerThumbsData.tryEmit(
                data.values.firstOrNull() ?: emptyList()
            )
        }

        // The trimmer window starts at the temp range start and spans at most the maximum
        // duration: playFromMs 2000 with playToMs 90000 and a 60000 ms maximum gives 2000..62000;
        // without a temp range it is 0..max. The window is applied to the temp range and player
        // before the parameters are published.
        override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
            val trimRange = tempVideoRecordRange
                ?.let { Range(it.playFromMs, min(it.playToMs, it.playFromMs + trimRule.maxVideoDurationMs)) }
                ?: Range(0L, trimRule.maxVideoDurationMs)

            prepareVideoRangeForTrimmerView(trimRange)

            // Minimum item duration is converted to microseconds to match the collector's
            // microsecond durations; the last range's thumb remainder tells the view how much of
            // the final thumb is covered.
            val trimmerParams = TrimmerParams(
                result.totalDurationMicroSec,
                TimeUnit.MILLISECONDS.toMicros(trimRule.minItemDurationMs),
                result.totalThumbsCount,
                calculateAvailableDurationForTrimmer(),
                trimRange,
                result.durationScreenScaleMicroSec,
                activeVideoRecordRange?.sourceUri ?: Uri.EMPTY,
                result.videoRangesThumbsMeta.last().lastThumbRemainderPart,
            )

            _trimmerParamsData.value = Event(trimmerParams)
        }
    }

    /**
     * Maps total timeline positions to a clip window and time bundle; playVideoWithTransitions
     * keeps its ranges in step with what the player plays.
     */
    private val durationHelper = DurationHelper()
    /**
     * Obtained from the provider in prepare and returned to it in releaseResources.
     */
    internal var videoPlayer: VideoPlayer? = null

    /**
     * Duration shown on one timeline screen; half of it is how far the selected clip may be off
     * the playhead before it is deselected.
     */
    private var timelineDurationMs: Long = editorConfig.trimmerTimelineOneScreenDurationMs

    /**
     * Runs on the main looper for every position the player reports, carried in arg1. In Trimmer
     * state the player plays only the temp range, so its offset is shifted to source time:
     * playFromMs 3000 and offset 500 give 3500. The window and audio are resolved before
     * playerPositionData is written, because resolveAudioPlayback detects rewinds by comparing
     * against the previous stored position.
     */
    private val videoPositionHandler = Handler(Looper.getMainLooper()) { msg ->
        val offset = msg.arg1.toLong()

        val playerPosition = if (isTrimOpen()) {
            (tempVideoRecordRange?.playFromMs?.toInt() ?: 0) + offset
        } else {
            offset
        }

        // The auto-deselect and split check only apply on the multi-clip preview.
        if (isPreviewOpen()) {
            checkSelectedRangeRelativePosition(offset)
        }

        setupWindowFromCurrentPosition(offset)
        resolveAudioPlayback(playerPosition)

        playerPositionData.value = playerPosition

        if (isTrimOpen()) {
            loadTrimmerThumbnails(playerPosition)
        } else {
            loadTimelineThumbnails(playerPosition)
        }

        // Returning true marks the message as handled.
        true
    }

    /**
     * Last session-save coroutine, cancelled by each new save so only the newest ranges are
     * written.
     */
    private var serializeVideosJob: Job? = null

    private val videoPlayerCallback = object : VideoPlayer.Callback {
        // postValue is used so the error reaches observers whichever thread the player reports
        // from.
        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.e(TAG, "Playback error: $error")
            _playbackError.postValue(Event(error))
        }

        // Pending position messages are dropped before the new one is sent, so bursts collapse
        // into the latest position and handling always happens on the main looper.
        override fun onVideoPositionChanged(position: Int) {
            with(videoPositionHandler) {
                removeCallbacksAndMessages(null)
                sendMessage(
                    Message.obtain(this, 0, position, 0)
                )
            }
        }
    }

    /**
     * Play state remembered at the first handleVolumeChanges call of a gesture; null means no
     * volume gesture is in progress.
     */
    private var restorePlayingAfterVolumeChange: Boolean? = null

    /**
     * Whenever the checked aspect changes, the player render size is recomputed from the optimal
     * trimmer size and that aspect's ratio. Registered forever in init and removed in onCleared.
     */
    private val aspectSettingsInternalObserver = Observer<List<CheckableData<AspectSettings>>>
    { cp ->
        cp?.firstOrNull { it.checked }?.data?.let {
            val videoSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
            val renderSize = mediaSizeResolver.resolveSize(videoSize, it.aspectRatio)
            videoPlayer?.setVideoSize(renderSize)
        }
    }

    /**
     * Read from the current session on first access and cached for the view model's lifetime; NONE
     * mode does no locking.
     */
    private val isDraftsMode: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        sessionProvider.getCurrentSession().isDraftsMode.value
    }

    /**
     * The aspect observer is attached here because it is not tied to a lifecycle owner, and
     * actions start enabled before any clip is selected.
     */
    init {
        getAspectSettingsData().observeForever(aspectSettingsInternalObserver)

        trimmerActions.value = getActionList(true)
    }

    // region Trimmer actions

    fun onActionSelected(action: TrimmerAction) {
        // With no selected clip every action is a no-op; the index is looked up by mediaId because
        // the list is rebuilt on each edit.
        val timelineVideoTrim = _timelineSelectedRangeData.value ?: return
        val videoRecordRanges = getCurrentVideoRecordRanges()
        val currentIndex = videoRecordRanges.indexOfFirst {
            it.mediaId == timelineVideoTrim.mediaId
        }

        if (getCurrentVideoRecordRanges().size <= currentIndex) return

        // Playback is paused before any action so edits apply to a still position.
        pauseVideo()

        when (action) {
            // Rotation is applied to a copy and swapped in by mediaId through updateRange, which
            // also saves and re-sums durations.
            TrimmerAction.ROTATE -> updateRange(timelineVideoTrim.run { copy(rotation = rotation.rotate()) })
            TrimmerAction.TRIM -> {
                // Entering Trimmer state narrows the player to this clip; playback then restarts
                // on it.
                setState(State.Trimmer(timelineVideoTrim))
                playVideo()
            }

            TrimmerAction.DELETE -> deleteVideo(currentIndex)
            TrimmerAction.SPLIT -> splitVideo(currentIndex)
            // Volume adjustment is only logged here.
            TrimmerAction.ADJUST_VOLUME -> {
                Log.w(TAG, "adjust volume action")
            }

            else -> Unit
        }
    }

    /**
     * Splits the clip at the current playhead. The position inside the clip is the playhead minus
     * the durations of the clips before it, and both halves must be at least
     * trimmerMinSourceVideoDurationMs. Example: clips of 4000 and 10000 ms (second starting at
     * source 1000), playhead 9000, minimum 1000: inside-clip position 5000, remainder 5000, so the
     * left half covers 1000..6000 and the right half 6001..playToMs.
     */
    private fun splitVideo(currentIndex: Int) {
        val videoRecordRanges = getCurrentVideoRecordRanges().toMutableList()
        val currentRange = videoRecordRanges[currentIndex]

        val position = playerPositionData.value ?: 0

        val playbackPositionInRange =
            position - videoRecordRanges.take(currentIndex).toDurationList().sum()

        if (playbackPositionInRange < editorConfig.trimmerMinSourceVideoDurationMs
            || (currentRange.providePlaybackDurationMs() - playbackPositionInRange) < editorConfig.trimmerMinSourceVideoDurationMs
        ) {
            _actionsError.value = Event(ActionError.SPLIT)
            return
        }

        // The left half gets a fresh mediaId while the right half keeps the original one, so a
        // transition keyed by this clip as the left side stays on the following boundary.
        val leftRecordRange = currentRange.copy(
            mediaId = ParcelUuid(UUID.randomUUID()),
            playToMs = currentRange.playFromMs + playbackPositionInRange,
        )

        val rightRecordRange = currentRange.copy(
            playFromMs = currentRange.playFromMs + playbackPositionInRange + 1,
        )

        videoRecordRanges.removeAt(currentIndex)
        videoRecordRanges.addAll(currentIndex, listOf(leftRecordRange, rightRecordRange))

        // Transitions are recalculated for the new pair and the player is asked to start one
        // millisecond after the current position.
        val rangeList =
            VideoData(videoRecordRanges, calculateTransitions(videoRecordRanges), position + 1)

        _timelineVideoData.value = rangeList
        // Selection moves to the right half, which keeps the original clip's id.
        _timelineSelectedRangeData.value = videoRecordRanges[currentIndex + 1]

        pauseVideo()

        notifyDurationSum()

        serializeVideoRanges()
        updateSelectedAspect()

        // NOTE Need an update of previews for timeline
        updateTimelineThumbCollectorVideoParams()
    }

    /**
     * Called when the user starts dragging on the timeline: playback stops and a short haptic
     * pulse is given.
     */
    fun onTimelineActionStarted() {
        pauseVideo()
        makeOneShotVibration(editorConfig.trimmerActionVibrationDurationMs)
    }

    /**
     * ADJUST_VOLUME stays enabled even when the other actions are disabled; the provider is told
     * whether picture-in-picture is applied so it can choose the action set.
     */
    internal fun getActionList(enabledActions: Boolean): List<CheckableData<TrimmerAction>> {
        val hasPip = getCurrentVideoRecordRanges().isPipApplied()
        return trimmerActionsProvider.provide(hasPip).map { action ->
            CheckableData(action, checked = enabledActions || action == TrimmerAction.ADJUST_VOLUME)
        }
    }

    /**
     * Replaces the stored range with the same mediaId; an unknown id changes nothing but still
     * triggers a save and a duration update.
     */
    fun updateRange(range: VideoRecordRange) {
        val index =
            getCurrentVideoRecordRanges().indexOfFirst { it.mediaId == range.mediaId }

        if (index > -1) {
            updateVideoRecordRange(index, range)
        }

        serializeVideoRanges()
        notifyDurationSum()
    }

    /**
     * Refuses to delete the only clip. After removal the clip now at the same index is selected,
     * or the new last one: deleting index 2 of three clips selects index 1.
     */
    private fun deleteVideo(currentIndex: Int) {
        val videoRecordRanges = getCurrentVideoRecordRanges().toMutableList()

        if (videoRecordRanges.size <= 1) {
            _actionsError.value = Event(ActionError.DELETE)
            return
        }

        val position = playerPositionData.value ?: 0

        videoRecordRanges.removeAt(currentIndex)

        // The current position is kept non-negative for the seek after removal.
        _timelineVideoData.value =
            VideoData(videoRecordRanges, calculateTransitions(videoRecordRanges), position.coerceAtLeast(0))

        _timelineSelectedRangeData.value =
            videoRecordRanges[currentIndex.coerceAtMost(videoRecordRanges.lastIndex)]

        // NOTE Need an update of previews for timeline
        updateTimelineThumbCollectorVideoParams()

        notifyDurationSum()

        serializeVideoRanges()
        updateSelectedAspect()
    }

    /**
     * Export entry point. The total duration is checked against the trim rule, then free space.
     * trimVideo runs before Progress is assigned, but its Success is sent with postValue, which is
     * delivered on a later main-loop pass, so observers see Progress first.
     */
    private fun prepareAndTrim() {
        val sumOfSourceVideos = getCurrentVideoRecordRanges().calculateDuration()

        val trimResult = validateTrimmerDuration(sumOfSourceVideos)
        val trimmerResult: Event<TrimmerResult> = when (trimResult) {
            TrimmerDurationValidationResult.OUT_OF_RANGE -> {
                Event(TrimmerResult.Failure(OutOfRangeDurationException()))
            }

            TrimmerDurationValidationResult.NOT_ENOUGH -> {
                Event(TrimmerResult.Failure(NotEnoughDurationException()))
            }

            TrimmerDurationValidationResult.VALID -> {
                if (hasEnoughSpace()) {
                    Event(TrimmerResult.Progress).also {
                        trimVideo()
                    }
                } else {
                    Event(TrimmerResult.Failure(NoSpaceLeftException()))
                }
            }
        }
        _resultData.value = trimmerResult
    }

    /**
     * Keeps two copies of the clip: the active copy is what discard restores and what apply writes
     * into, the temp copy changes live as handles move. The clip is looked up by mediaId so the
     * latest stored version is copied. The offset is the playhead minus time before the clip: 5500
     * with 4000 before gives 1500.
     */
    private fun prepareVideoRecordRangeToTrim(videoRecordRange: VideoRecordRange) {
        activeVideoRecordRange =
            getCurrentVideoRecordRanges().firstOrNull { it.mediaId == videoRecordRange.mediaId }
                ?.copy()

        tempVideoRecordRange = activeVideoRecordRange?.copy()
        _rotation.value = tempVideoRecordRange?.rotation

        _timelineSelectedRangeData.value = videoRecordRange

        val startRangeSeekPosition =
            provideTimeBeforeRange(getCurrentVideoRecordRanges(), videoRecordRange.mediaId)

        activeVideoRangeOffsetPos = playerPositionData.value?.let { it - startRangeSeekPosition } ?: 0L
    }

    /**
     * The temp range while trimming, otherwise the clip at the current window, or null when the
     * window is out of range.
     */
    private fun getCurrentVideoRecordRange(): VideoRecordRange? {
        return tempVideoRecordRange ?: getCurrentVideoRecordRanges().getOrNull(currentWindow)
    }

    /**
     * When the window changes back to the first clip, such as playback looping to the start, the
     * music track is re-seeked to match the new video position.
     */
    private fun setupWindowFromCurrentPosition(position: Long) {
        val previousWindow = currentWindow

        currentWindow = durationHelper
            .getTimeBundleFromTotalPosition(position.toInt())
            .window

        if (previousWindow != currentWindow && currentWindow == 0) {
            audioPlayer.seekTo(calculateAudioTrackStartPositionMs(position))
        }
    }

    /**
     * Clamps the window to the last clip; with an empty list it becomes -1, so
     * addVideoRecordRanges inserts at index 0.
     */
    private fun syncCurrentWindow(videoRecordRanges: List<VideoRecordRange>) {
        if (videoRecordRanges.size <= currentWindow) {
            currentWindow = videoRecordRanges.size - 1
        }
    }

    /**
     * Apply changes of the temp range to the source video ranges and reset state of active range
     */
    private fun applySingleTrimmerRangeChanges() {
        // error throws IllegalStateException when trim state is missing.
        val tempVideoRecordRange = tempVideoRecordRange
            ?: error("New trim range must exist!")

        val activeVideoRecordRange = activeVideoRecordRange
            ?: error("VideoRecordRage to save must exist!")

        activeVideoRecordRange.let {
            it.playFromMs = tempVideoRecordRange.playFromMs
            it.playToMs = tempVideoRecordRange.playToMs
            it.rotation = tempVideoRecordRange.rotation
        }

        val currentRanges = getCurrentVideoRecordRanges()
        val index = currentRanges.indexOfFirst { it.mediaId == activeVideoRecordRange.mediaId }

        if (index > -1) {
            updateVideoRecordRange(index, activeVideoRecordRange)
        }

        serializeVideoRanges()

        setState(State.Preview())
    }

    /**
     * Restore state of source video ranges and reset state of active range
     */
    private fun discardSingleTrimmerChanges() {
        val activeVideoRecordRange = activeVideoRecordRange
            ?: error("Video record range must exist!")

        updateTrimVideoRange(
            range = Range(activeVideoRecordRange.playFromMs, activeVideoRecordRange.playToMs),
            timelinePosition = activeVideoRecordRange.playFromMs,
            pauseVideo = !isPlaying(),
            forceApplyPosition = false,
        )
    }

    // endregion

    // region Aspects

    internal fun getCurrentVideoRecordRanges(): List<VideoRecordRange> {
        return _timelineVideoData.value?.ranges ?: emptyList()
    }

    /**
     * Refreshes session data, then checks the aspect of the same class as the session's selected
     * aspect; when only one aspect exists it is always checked. The checked entry carries the
     * session's aspect instance instead of the provider's.
     */
    private fun getInitialAspectSettings(): List<CheckableData<AspectSettings>> {
        sessionProvider.updateCurrentSessionData()
        val allAspects = aspectsProvider.provide().allAspects
        return allAspects.map {
            val checked =
                it::class == getSelectedAspect()::class || allAspects.size == 1
            CheckableData(
                // NOTE Kind of hack, but in SDK we loaded initial original settings
                // without required parameters.
                // When user opens AspectsView & when we map EditorAspectSettings.Original
                // to CheckableData (container for holding checked state)
                // we should set already existing selected aspect if it was Original
                // and leave other aspects as is.
                data = if (checked) getSelectedAspect() else it,
                checked = checked,
            )
        }
    }

    /**
     * Checks the entry at checkedIndex, or the only entry; -1 leaves nothing checked when there
     * are several. A checked Original aspect is given the current ranges.
     */
    private fun getCheckedAspectsSettings(
        checkedIndex: Int,
    ): List<CheckableData<AspectSettings>> {
        val allAspects = aspectsProvider.provide().allAspects
        return allAspects.mapIndexed { index, aspectSettings ->
            val isChecked = index == checkedIndex || allAspects.size == 1

            // NOTE In VESDK all OriginalAspectsSettings should have video ranges info
            if (isChecked && aspectSettings is EditorAspectSettings.Original) {
                aspectSettings.setVideoRanges(getCurrentVideoRecordRanges())
            }
            CheckableData(aspectSettings, isChecked)
        }
    }

    /**
     * Re-selects the checked aspect after the ranges change so an Original aspect picks up the new
     * clip list; in Aspects state the session is updated only on done.
     */
    private fun updateSelectedAspect() {
        val checked = _aspectSettingsData.value
            ?.firstOrNull { it.checked }
            ?.data
            ?: return

        selectAspectSettings(checked)

        if (!isAspectsOpen()) {
            applySelectedAspect()
        }
    }

    /**
     * first throws NoSuchElementException when no aspect is checked.
     */
    private fun applySelectedAspect() {
        val selectedAspect = (_aspectSettingsData.value ?: emptyList())
            .first { it.checked }
            .data
        sessionProvider.setAspectSettings(selectedAspect)
    }

    /**
     * Render size of the optimal trimmer video size fitted to the session's selected aspect.
     */
    private fun getRenderSize(): Size {
        val videoSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
        return mediaSizeResolver.resolveSize(videoSize, getSelectedAspect().aspectRatio)
    }

    fun showAspects() {
        setState(State.Aspects)
    }

    // endregion

    // region Thumbs

    fun showThumbs(range: VideoRecordRange) {
        setState(State.Thumbs(range))
    }

    /**
     * Returns true when a different thumb became checked; the window follows the index and the
     * player always seeks to the checked thumb's start, even when nothing changed.
     */
    fun thumbSelectVideo(index: Int): Boolean {
        currentWindow = index

        val currentChecked = checkableVideoThumbs.value ?: emptyList()
        val oldPosition = currentChecked.indexOfFirst { it.checked }
        val selectedChecked = oldPosition != index

        if (selectedChecked) {
            checkableVideoThumbs.value = currentChecked.mapIndexed { itemIndex, cd ->
                cd.copy(checked = itemIndex == index)
            }
        }
        // Need to update seek position for selected thumb
        seekToStartOfCheckedThumb()
        return selectedChecked
    }

    /**
     * Swaps within the reorder working copy only, with transitions dropped while reordering;
     * Collections.swap throws IndexOutOfBoundsException for an index outside the list. The
     * parameter currentWindow shadows the field and is stored into it.
     */
    fun swapVideo(fromPosition: Int, currentWindow: Int) {
        val videos = _thumbsVideoData.value?.ranges?.toMutableList() ?: mutableListOf()
        this.currentWindow = currentWindow
        Collections.swap(videos, currentWindow, fromPosition)
        _thumbsVideoData.value = VideoData(videos, emptyList())
        seekToStartOfCheckedThumb()
    }

    /**
     * Commits the reorder: the checked thumb becomes the selection and the working order replaces
     * the timeline, with transitions recalculated so each keeps its provider only if its left clip
     * still has a clip after it.
     */
    private fun applyRangesOrder() {
        val checkableThumbs = checkableVideoThumbs.value ?: emptyList()
        _timelineSelectedRangeData.value = checkableThumbs.firstOrNull { it.checked }?.data

        if (_timelineSelectedRangeData.value != null) {
            seekToStartOfCheckedThumb()
        }

        val orderedRanges = _thumbsVideoData.value?.ranges ?: return

        _timelineVideoData.value = VideoData(orderedRanges, calculateTransitions(orderedRanges))

        serializeVideoRanges()
        updateSelectedAspect()
        updateTimelineThumbCollectorVideoParams()
    }

    // endregion

    // region Transitions

    fun showTransitions(selectedTransition: TransitionData) {
        setState(State.Transitions(selectedTransition))
    }

    /**
     * Rechecks the transition list by class, then plays the two-clip preview again with the new
     * effect; the timeline keeps the old transition until done.
     */
    fun selectTransition(selected: TransitionEffectProvider<EffectDrawable>) {
        _checkableTransitions.value = getCheckableTransitions(selected)

        val videoData = _transitionsVideoData.value
        val ranges = videoData?.ranges ?: return

        this.activeTransitionData?.let {
            val updatedTransition = it.copy(effectProvider = selected)
            this.activeTransitionData = updatedTransition
            _transitionsVideoData.value = VideoData(ranges, listOf(updatedTransition), 0L)
            videoPlayer?.play(true)
        }
    }

    /**
     * Inserts the clips and calls onResourcesReady once: either on the first position value
     * different from the one before insertion, or after POSITION_UPDATE_TIMEOUT. isHandled stops
     * the second path from running too. The immediate callback observeForever makes with the
     * current value equals initialValue and is ignored.
     */
    fun applyResources(
        newRanges: List<VideoRecordRange>,
        onResourcesReady: () -> Unit,
    ) {
        addVideoRecordRanges(newRanges)
        updateTimelineThumbCollectorVideoParams()

        val liveData = playerPositionData
        val initialValue = liveData.value
        var isHandled = false

        val observer = object : Observer<Long?> {
            override fun onChanged(value: Long?) {
                if (initialValue != value) {
                    isHandled = true
                    liveData.removeObserver(this)
                    onResourcesReady.invoke()
                }
            }
        }
        liveData.observeForever(observer)

        // Notifies anyway if the position has not changed within the timeout
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isHandled) {
                isHandled = true
                liveData.removeObserver(observer)
                onResourcesReady.invoke()
            }
        }, POSITION_UPDATE_TIMEOUT)
    }

    /**
     * Inserts after the current window: with three clips and window 1 the new ones start at index
     * 2. The seek lands one millisecond into the first new clip, or -1 when the list was empty;
     * the first new clip becomes the selection.
     */
    private fun addVideoRecordRanges(videoRecordRanges: List<VideoRecordRange>) {
        val currentRanges = this.getCurrentVideoRecordRanges().toMutableList()
        syncCurrentWindow(currentRanges)
        currentRanges.addAll(currentWindow + 1, videoRecordRanges)

        val newRanges = currentRanges.toList()
        val newTimelineVideoData = VideoData(
            ranges = newRanges,
            transitions = calculateTransitions(newRanges),
            posToSeek = videoRecordRanges.firstOrNull()
                ?.let { provideTimeBeforeRange(newRanges, it.mediaId) + 1L }
                ?: -1L,
        )

        _timelineVideoData.value = newTimelineVideoData
        _timelineSelectedRangeData.value = videoRecordRanges.firstOrNull()

        notifyDurationSum()

        this.serializeVideoRanges()
        this.updateSelectedAspect()
    }

    /**
     * Tapping the already selected clip clears the selection; the split availability is then
     * rechecked against the playhead.
     */
    fun onVideoRangeClicked(videoRecordRange: VideoRecordRange?) {
        _timelineSelectedRangeData.value = videoRecordRange
            .takeIf { it?.mediaId != _timelineSelectedRangeData.value?.mediaId }

        val position = playerPositionData.value ?: 0
        checkSelectedRangeRelativePosition(position)

        pauseVideo()
    }

    // endregion

    // region Bitmap thumbs collectors

    fun getTimelineThumbParams(): LiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>> {
        return _timelineThumbParams
    }

    fun getTrimmerParamsData(): LiveData<Event<TrimmerParams>> {
        return _trimmerParamsData
    }

    fun getTimelineThumbBitmapData(): SharedFlow<Map<ParcelUuid, List<Bitmap>>> {
        return timelineThumbsData.asSharedFlow()
    }

    fun getSingleTrimmerThumbBitmapData(): SharedFlow<List<Bitmap>> {
        return singleTrimmerThumbsData.asSharedFlow()
    }

    /**
     * Collect thumbs bitmaps that are visible to a user [startPos;endPos].
     * Thumbs bitmaps will be updated to containing [startPos - 1.5x; endPos + 1.5x] values.
     */
    private fun loadTimelineThumbnails(position: Long) {
        val config = timelineThumbsConfig ?: return
        val collectRanges = getThumbsCollectRanges(
            position = position,
            config = config,
            videoRanges = getCurrentVideoRecordRanges(),
            isForSingleTrimmer = false
        )

        timelineThumbsCollectorHandler?.sendCollectVideoRangeMs(collectRanges)
    }

    private fun loadTrimmerThumbnails(position: Long) {
        val config = trimmerThumbsConfig ?: return
        val collectRanges = getThumbsCollectRanges(
            position = position,
            config = config,
            videoRanges = listOfNotNull(tempVideoRecordRange),
            isForSingleTrimmer = true
        )

        trimmerThumbsCollectorHandler?.sendCollectVideoRangeMs(collectRanges)
    }

    /**
     * Maps a playhead window onto each clip in source time. For the timeline, each clip occupies
     * [top, top + playback duration]; the overlap with the window is shifted by the clip's
     * playFromMs: a clip at 0..50000 starting at source 2000 with window 10000..190000 yields
     * 12000..52000. Clips outside the window get LongRange.EMPTY. For the single trimmer the
     * position is already source time, so the bound is the full source length and no offset is
     * added.
     */
    private fun getThumbsCollectRanges(
        position: Long,
        config: ThumbRequestParams.ThumbsConfig,
        videoRanges: List<VideoRecordRange>,
        isForSingleTrimmer: Boolean,
    ): List<LongRange> {
        val factor = if (isForSingleTrimmer) {
            1.0
        } else {
            1.0 / timelineThumbsScale
        }
        val visibleDurationMs = ceil(config.maxTotalDurationMs * factor).toLong().coerceAtLeast(THUMBS_PAGE_DURATION_MS)
        val extraDurationMs = (visibleDurationMs * THUMBS_PAGE_DURATION_MULTIPLIER).roundToLong()
        val startSideMs = position - extraDurationMs
        val endSideMs = position + extraDurationMs
        var topPosition = 0L

        return videoRanges.map {
            val bottomPosition = if (isForSingleTrimmer) {
                it.durationMs
            } else {
                topPosition + it.providePlaybackDurationMs()
            }

            val timeRange = if (bottomPosition < startSideMs || topPosition > endSideMs) {
                LongRange.EMPTY
            } else {
                val start = max(startSideMs, topPosition) - topPosition
                val end = min(endSideMs, bottomPosition) - topPosition
                val offset = if (isForSingleTrimmer) 0L else it.playFromMs

                (start + offset)..(end + offset)
            }

            topPosition += it.providePlaybackDurationMs()
            timeRange
        }
    }

    // endregion

    // region Shared callbacks & fields

    fun getActiveVideoRecordRange(): VideoRecordRange? {
        return activeVideoRecordRange
    }

    fun getActionsError(): LiveData<Event<ActionError>> {
        return _actionsError
    }

    fun getResultData(): LiveData<Event<TrimmerResult>> {
        return _resultData
    }

    fun getEditorConfig(): EditorConfig {
        return editorConfig
    }

    fun getRotation(): LiveData<Rotation> {
        return _rotation
    }

    fun getEffectsRepository(): EffectsRepository {
        return effectsRepository
    }

    fun getConfirmationDialogProvider(): ConfirmationDialogProvider {
        return confirmationDialogProvider
    }

    fun getAspectSettingsData(): LiveData<List<CheckableData<AspectSettings>>> {
        return _aspectSettingsData
    }

    fun getCheckableVideoThumbs(): MediatorLiveData<List<CheckableData<VideoRecordRange>>> {
        return checkableVideoThumbs
    }

    fun getCheckableTransitions(): LiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>> {
        return _checkableTransitions
    }

    fun getTimelineDurationFormatter(): DurationFormatter {
        return timelineDurationFormatter
    }

    fun getTrimRule(): TrimRule {
        return trimRule
    }

    fun getTrimmerActions(): MediatorLiveData<List<CheckableData<TrimmerAction>>> {
        return trimmerActions
    }

    fun isSingleVideoMode(): Boolean {
        return singleVideoMode
    }

    /**
     * Stops both collector threads and any re-encoding without posting a result, then releases the
     * audio player and returns the video player to the provider.
     */
    fun releaseResources() {
        stopSingleTrimmerVideoThumbsThread()
        stopTimelineVideoThumbsThread()
        stopTrimmerThread(shouldNotifyResult = false)

        audioPlayer.release()
        videoPlayer?.let { videoPlayerProvider.releaseInstance(it) }
        videoPlayer = null
    }

    fun getDurationResultData(): LiveData<DurationResult> {
        return _durationResultData
    }

    fun getPlayState(): LiveData<PlayState> {
        return _playState
    }

    fun getPlaybackError(): LiveData<Event<PlaybackError>> {
        return _playbackError
    }

    fun getStateData(): LiveData<State> {
        return _stateData
    }

    fun getTimelineVideoData() = timelineVideoData

    fun getTimelineSelectedRangeData(): LiveData<VideoRecordRange?> = _timelineSelectedRangeData

    /**
     * Provides live data with the flag if new source video file could be added
     */
    fun getAvailableToAddNewSourcesData(): LiveData<Boolean> = availableToAddNewSourcesData

    fun getPlayerPositionData() = playerPositionData

    // endregion

    fun setup(videoRanges: List<VideoRecordRange>, forceFreshStart: Boolean, aspect: AspectSettings?) {
        if (isReady) return

        initialVideoList = if (forceFreshStart) listOf() else videoRanges.map { it.copy() }

        _timelineVideoData.value = VideoData(
            ranges = videoRanges,
            transitions = restoreTransitions(videoRanges),
        )

        _timelineSelectedRangeData.value = videoRanges.firstOrNull()

        if (!forceFreshStart) {
            serializeVideoRanges()
        }

        // The action list built in init saw no ranges, so it is rebuilt once picture-in-picture
        // clips are present.
        if (getCurrentVideoRecordRanges().isPipApplied()) {
            this.trimmerActions.value = getActionList(true)
        }

        selectAspectSettings(
            if (forceFreshStart) getSelectedAspect() else aspect ?: aspectsProvider.provide().default
        )

        updateSelectedAspect()
        notifyDurationSum()

        isReady = true
    }

    /**
     * In drafts mode session files, volumes and cached thumbs are left untouched; in both modes
     * the stored volumes go to -1, which serializeVolumeChanges treats as unset.
     */
    fun clearCurrentSession() {
        if (!isDraftsMode) {
            effectsRepository.resetVolumes()
            editorSessionHelper.clearSlideshow()
            editorSessionHelper.clearTrimmerSession()
            editorSessionHelper.setAspectSettings(null)
            thumbCollectorsCache.clearCache()
        }
        effectsRepository.originalVideoVolume = -1.0f
        effectsRepository.additionalAudioVolume = -1.0f
    }

    /**
     * Deletes every file in slideshow storage whose path is not a source of a current clip.
     */
    fun clearLastCreatedSlideshows() {
        val usedPaths = getCurrentVideoRecordRanges().map { it.sourceUri.path }
        editorSessionHelper.slideshowStorage.listFiles()?.deleteIf { file ->
            !usedPaths.contains(file.path)
        }
    }

    /**
     * Only the transition preview resumes automatically when the screen starts again.
     */
    fun onStart() {
        if (isTransitionsOpen()) {
            playVideo()
        }
    }

    public override fun onCleared() {
        super.onCleared()
        _aspectSettingsData.removeObserver(aspectSettingsInternalObserver)
    }

    /**
     * Restores what the open sub-state changed and returns to Preview; returns false in Preview so
     * the caller can handle back itself.
     */
    fun performCancelAction(): Boolean {
        val state = when (_stateData.value) {
            is State.Aspects -> {
                restorePreviousAspect()
                State.Preview()
            }

            is State.Thumbs -> {
                restorePreviousRangesOrder()
                State.Preview()
            }

            is State.Transitions -> {
                restorePreviousTransitions()
                State.Preview()
            }

            is State.Trimmer -> {
                discardSingleTrimmerChanges()
                // The saved offset returns playback to the same spot inside the trimmed clip.
                State.Preview(activeVideoRangeOffsetPos)
            }

            else -> return false
        }

        setState(state)
        return true
    }

    /**
     * Trimmer state applies its changes and enters Preview itself; in Preview done starts export
     * and the state is left as it is.
     */
    fun performDoneAction() {
        val state = when (_stateData.value) {
            State.Aspects -> {
                applySelectedAspect()
                State.Preview()
            }

            is State.Thumbs -> {
                applyRangesOrder()
                State.Preview()
            }

            is State.Transitions -> {
                applySelectedTransition()
                State.Preview()
            }

            is State.Trimmer -> {
                applySingleTrimmerRangeChanges()
                return
            }

            else -> {
                prepareAndTrim()
                return
            }
        }

        setState(state)
    }

    /**
     * Takes a player sized for the selected aspect; if it is not prepared an Init error is posted
     * and nothing else is set up. Otherwise stored volumes, surface, callback, transition effects
     * and the music track are applied before Preview is entered.
     */
    fun prepare(surfaceHolder: SurfaceHolder, trackData: TrackData?) {
        videoPlayer = videoPlayerProvider.getInstance(getRenderSize())
        effectsRepository.prepare()

        videoPlayer?.run {
            if (!isPrepared) {
                _playbackError.value = Event(PlaybackError.Init)
                return
            }

            applyVolumesInternal(effectsRepository.originalVideoVolume, effectsRepository.additionalAudioVolume)

            setSurfaceHolder(surfaceHolder)
            setCallback(videoPlayerCallback)
            setEffects(
                Effects(
                    createTransitionEffects(
                        getCurrentVideoRecordRanges(),
                        getCurrentTransitions(),
                    ).toStack(),
                )
            )
            setMusicEffects(emptyList())

            configureAudioPlayer(trackData)

            setState(State.Preview())
        }
    }

    fun clearSurfaceHolder(holder: SurfaceHolder) {
        videoPlayer?.clearSurfaceHolder(holder)
    }

    /**
     * Fixed thumb aspects use their own ratio; ByVideo falls back to the provider's default
     * aspect.
     */
    fun provideThumbAspect(): Float {
        val aspectRatio: AspectRatio = when (val thumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> thumbAspect.aspectRatio
            is ThumbAspect.ByVideo -> aspectsProvider.provide().default.aspectRatio
        }
        return aspectRatio.aspect.toFloat()
    }

    // region PIP

    fun getPipVolumeParams(): AdvancedAudioVolumeParams {
        val videoData = _timelineVideoData.value
        val params = advancedAudioVolumeParamsProvider.provide(videoData?.ranges ?: emptyList())
        if (initialVolumeParams == null) {
            initialVolumeParams = params
        }
        return params
    }

    fun setOriginalAudioVolume(originalVolume: Float) {
        videoPlayer?.setVolume(originalVolume)
        effectsRepository.originalVideoVolume = originalVolume
    }

    /**
     * The additional volume is applied to every range through applyAdditionalAudioVolume, and the
     * new list replaces the timeline ranges and is given to the player.
     */
    fun setAdditionalAudioVolume(audioVolume: Float) {
        val videoData = _timelineVideoData.value ?: return
        val videoRecordRanges = applyAdditionalAudioVolume(videoData.ranges, audioVolume)
        _timelineVideoData.value = videoData.copy(ranges = videoRecordRanges)
        videoPlayer?.setVideoRanges(videoRecordRanges)
        effectsRepository.additionalAudioVolume = audioVolume
    }

    /**
     * Applies stored volumes when the player is set up, keeping the current position.
     */
    private fun applyVolumesInternal(originalVolume: Float, additionalVolume: Float) {
        videoPlayer?.setVolume(originalVolume)
        val videoRecordRanges = applyAdditionalAudioVolume(getCurrentVideoRecordRanges(), additionalVolume)
        videoPlayer?.setVideoRanges(videoRecordRanges, playerPositionData.value?.toInt() ?: 0)
    }

    /**
     * Restores volumes given in the UI's integer form, converted with asSystemAudioVolume; the
     * changes are bracketed by handleVolumeChanges so playback pauses and then resumes if it was
     * playing.
     */
    fun discardVolumes(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) {
        val handleVolumeChange = previousOriginalVolume != null || previousAdditionalVolume != null
        if (handleVolumeChange) handleVolumeChanges(changing = true)
        previousOriginalVolume?.let { setOriginalAudioVolume(it.asSystemAudioVolume()) }
        previousAdditionalVolume?.let { setAdditionalAudioVolume(it.asSystemAudioVolume()) }
        if (handleVolumeChange) handleVolumeChanges(changing = false)
    }

    /**
     * Must be called with true when a volume gesture starts and false when it ends: the first call
     * records whether playback was running, true pauses, and false resumes on the main dispatcher
     * if it was running, then clears the record.
     */
    fun handleVolumeChanges(changing: Boolean) {
        Log.d(TAG, "handleVolumeChanges. User is changing = $changing")
        if (restorePlayingAfterVolumeChange == null) {
            restorePlayingAfterVolumeChange = isPlaying()
        }
        if (changing) {
            pauseVideo()
        } else {
            if (restorePlayingAfterVolumeChange == true) {
                viewModelScope.launch(Dispatchers.Main) {
                    playVideo()
                }
            }
            restorePlayingAfterVolumeChange = null
        }
    }

    fun saveVolumeChanges() {
        viewModelScope.launch(Dispatchers.Default) {
            serializeVolumeChanges()
        }
    }

    /**
     * Reads the stored editor effects and rewrites them with the current volumes; a negative
     * volume keeps the stored value.
     */
    internal suspend fun serializeVolumeChanges() {
        val originalVolume = effectsRepository.originalVideoVolume
        val additionalVolume = effectsRepository.additionalAudioVolume
        Log.d(TAG, "saveVolumeChanges: original = $originalVolume, additional = $additionalVolume")
        val file = editorSessionHelper.sessionParamsFile
        val editorEffects = SessionJsonSerializer.deserializeEditorEffects(file)
        SessionJsonSerializer.serializeEditorEffects(file) {
            editorEffects.run {
                copy(
                    videoVolume = if (originalVolume >= 0) originalVolume else videoVolume,
                    additionalSourceVolume = if (additionalVolume >= 0) additionalVolume else additionalSourceVolume
                )
            }
        }
    }

    /**
     * Compares ranges by equality with the setup copies, then volumes.
     */
    fun containsChanges(): Boolean = getCurrentVideoRecordRanges() != initialVideoList || containsVolumeChanges()

    /**
     * Only volumes whose channel is available count, and only once a baseline was captured.
     */
    private fun containsVolumeChanges(): Boolean {
        initialVolumeParams?.let { initVolume ->
            val originalVideoVolumeChanged =
                initVolume.originalAvailable && effectsRepository.originalVideoVolume != initVolume.originalVolume.asSystemAudioVolume()
            val additionalAudioVolumeChanged =
                initVolume.additionalAvailable && effectsRepository.additionalAudioVolume != initVolume.additionalVolume.asSystemAudioVolume()

            if (originalVideoVolumeChanged || additionalAudioVolumeChanged) {
                return true
            }
        }
        return false
    }

    // endregion

    // region Video player property

    fun playVideo() {
        videoPlayer?.play(true)
        _playState.value = PlayState.PLAYING
    }

    fun pauseVideo() {
        videoPlayer?.pause()
        audioPlayer.pause()
        _playState.value = PlayState.PAUSED
    }

    /**
     * When you seek in VideoPlayer callback onVideoPositionChanged is triggered
     * with the appropriate video position
     */
    fun setTimelinePosition(position: Long, pauseVideo: Boolean) {
        videoPlayer?.seekTo(position.toInt())
        if (pauseVideo) {
            pauseVideo()
        }
    }

    private fun isPlaying(): Boolean {
        return _playState.value == PlayState.PLAYING
    }

    fun togglePlay() {
        if (_playState.value == PlayState.PAUSED) {
            playVideo()
        } else {
            pauseVideo()
        }
    }

    // endregion

    // region TimelineVideoContainerView method calls

    fun setTimelineDuration(timelineDurationMs: Long) {
        this.timelineDurationMs = timelineDurationMs
    }

    /**
     * Moves the temp range to the new bounds and seeks the player to the timeline position made
     * relative to the new start: bounds 2000..8000 with timeline position 5000 give player
     * position 3000. forceApplyPosition only seeks without resetting the player ranges. Without a
     * temp range the position is used as is.
     */
    fun updateTrimVideoRange(
        range: Range<Long>,
        timelinePosition: Long,
        pauseVideo: Boolean,
        forceApplyPosition: Boolean = false,
    ) {
        // NOTE Work if and only if range for temp video is created

        tempVideoRecordRange = tempVideoRecordRange?.copy(
            playFromMs = range.lower,
            playToMs = range.upper
        )

        val playerPosition = timelinePosition.toInt() - (tempVideoRecordRange?.playFromMs?.toInt() ?: 0)

        if (!forceApplyPosition) {
            tempVideoRecordRange?.let {
                videoPlayer?.setVideoRanges(Collections.singletonList(it), playerPosition)
            }
        }

        videoPlayer?.seekTo(playerPosition)

        if (pauseVideo) {
            pauseVideo()
        }

        loadTrimmerThumbnails(timelinePosition)
        notifyDurationSum()
    }

    // endregion

    private fun updateVideoRecordRange(index: Int, range: VideoRecordRange) {
        val currentRanges = getCurrentVideoRecordRanges().toMutableList()
        currentRanges[index] = range

        _timelineVideoData.value = VideoData(
            ranges = currentRanges,
            transitions = calculateTransitions(currentRanges),
        )

        if (_timelineSelectedRangeData.value?.mediaId == range.mediaId) {
            _timelineSelectedRangeData.value = range
        }
    }

    /**
     * Requests thumbs for the whole source of each clip (0..durationMs), not only the played span.
     * When the parameters were sent, first frames are collected again; in Preview visible thumbs
     * are reloaded at once.
     */
    private fun updateTimelineThumbCollectorVideoParams() {
        val config = timelineThumbsConfig ?: return
        createTimelineThumbCollector()

        val videoRanges = getCurrentVideoRecordRanges()
            .fold(mutableListOf<ThumbRequestParams.ThumbVideoRequestParams>()) { acc, vrr ->
                acc.also {
                    acc.add(
                        ThumbRequestParams.ThumbVideoRequestParams(
                            vrr.mediaId,
                            vrr.sourceUri,
                            LongRange(0L, vrr.durationMs),
                        )
                    )
                }
            }
        val requestParams = ThumbRequestParams(config, videoRanges)

        val dataSent = timelineThumbsCollectorHandler?.sendRequestParams(requestParams) ?: false

        // Cold start or updating configs - clear list of thumbs
        if (dataSent) {
            timelineThumbsCollectorHandler?.sendCollectFirstFrames()
        }

        // NOTE Special case - user may set new range video/image, but
        // trimmer fragment isn't accessible.
        // Trimmer container may draw empty set of thumbs
        // And after opening this fragment it won't display new thumbs
        if (isPreviewOpen()) {
            loadTimelineThumbnails(playerPositionData.value ?: 0L)
        }
    }

    /**
     * The collector is created even before a config exists; only the temp range is requested while
     * trimming, otherwise every clip.
     */
    private fun updateTrimmerThumbCollectorVideoParams() {
        // NOTE Lazy creation of bitmap provider
        createTrimmerVideoThumbCollector()
        val config = trimmerThumbsConfig ?: return
        val videoRangesList = tempVideoRecordRange?.let { listOf(it) } ?: getCurrentVideoRecordRanges()
        val videoRanges = videoRangesList
            .fold(mutableListOf<ThumbRequestParams.ThumbVideoRequestParams>()) { acc, vrr ->
                acc.also {
                    acc.add(
                        ThumbRequestParams.ThumbVideoRequestParams(
                            vrr.mediaId,
                            vrr.sourceUri,
                            LongRange(0L, vrr.durationMs),
                        )
                    )
                }
            }
        val requestParams = ThumbRequestParams(config, videoRanges)

        val dataSent = trimmerThumbsCollectorHandler?.sendRequestParams(requestParams) ?: false

        // Cold start or updating configs - clear list of thumbs
        if (dataSent) {
            trimmerThumbsCollectorHandler?.sendCollectFirstFrames()
        }

        // NOTE Special case - user may return from single trim mode
        // and may top up temp range
        // After opening this fragment it won't display new thumbs
        if (isTrimOpen()) {
            loadTrimmerThumbnails(playerPositionData.value ?: 0L)
        }
    }

    /**
     * Empty or unavailable transitions produce no effect. The boundary is the duration up to the
     * window after the left clip, and the effect spans TRANSITION_OFFSET / 4 on each side: if the
     * helper reports 4000 for the boundary, the effect runs from 3750 to 4250. A missing left id
     * gives index 0 and so the boundary of window 0.
     */
    private fun createTransitionEffects(
        videoRanges: List<VideoRecordRange>,
        transitions: List<TransitionData>,
    ): List<VisualTimedEffect> {
        val durationHelper = DurationHelper().apply {
            setVideoRanges(videoRanges)
        }
        return transitions.mapNotNull {
            if (it.effectProvider is EmptyTransitionEffectProvider || it.isAvailable.not()) {
                return@mapNotNull null
            }

            // We need to find out startPosition of the transition and then cut off transition
            // duration from left and right clip
            val transitionStartPosition = videoRanges.indexOfFirst { range ->
                range.mediaId == it.leftRangeId
            }.inc().let(durationHelper::calculateDurationTillWindow)

            val timeBundleStart =
                durationHelper.getTimeBundleFromTotalPosition((transitionStartPosition - TRANSITION_OFFSET / 4).toInt())
            val timeBundleEnd =
                durationHelper.getTimeBundleFromTotalPosition((transitionStartPosition + TRANSITION_OFFSET / 4).toInt())

            // as throws ClassCastException if the provider returns a drawable of another type.
            val transitionEffectDrawable = it.effectProvider.provide() as VisualEffectDrawable
            val positionStartMs = durationHelper.getPositionMsFromTimeBundle(timeBundleStart)
            val positionEndMs = durationHelper.getPositionMsFromTimeBundle(timeBundleEnd)

            VisualTimedEffect(
                transitionEffectDrawable,
                timeBundleStart,
                positionStartMs,
                timeBundleEnd,
                positionEndMs
            )
        }
    }

    private fun getSelectedAspect(): AspectSettings {
        return sessionProvider.getCurrentSession().aspect.value
    }

    /**
     * Cancels the previous save so only the newest ranges are written, then saves the ranges and
     * the transition effects on the IO dispatcher.
     */
    private fun serializeVideoRanges() {
        serializeVideosJob?.cancel()
        serializeVideosJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            editorSessionHelper.saveEditorSession(getCurrentVideoRecordRanges())
            serializeTransitionsAsEffects()
        }
    }

    /**
     * Full source length of the clip being trimmed, capped at the maximum duration; 0 without an
     * active clip.
     */
    private fun calculateAvailableDurationForTrimmer(): Long {
        return activeVideoRecordRange?.run {
            min(durationMs, trimRule.maxVideoDurationMs)
        } ?: 0L
    }

    private fun isTransitionsOpen(): Boolean {
        return _stateData.value is State.Transitions
    }

    private fun isAspectsOpen(): Boolean {
        return _stateData.value is State.Aspects
    }

    fun isTrimOpen(): Boolean {
        return _stateData.value is State.Trimmer
    }

    fun isPreviewOpen(): Boolean {
        return _stateData.value is State.Preview
    }

    /**
     * Adds one millisecond past the preceding clips so the seek lands inside this clip rather than
     * on the previous clip's end; the first clip gets no extra. Example: 4000 before and offset
     * 500 give 4501.
     */
    private fun getStartRangeSeekPositionMs(range: VideoRecordRange, currentWindowSeekPosition: Long): Long {
        val startRangePosition =
            provideTimeBeforeRange(getCurrentVideoRecordRanges(), range.mediaId)

        return currentWindowSeekPosition + if (startRangePosition != 0L) 1L + startRangePosition else 0L
    }

    /**
     * Sums playback durations of clips before the given id; an unknown id sums every clip.
     */
    private fun provideTimeBeforeRange(videoRanges: List<VideoRecordRange>, rangeId: ParcelUuid): Long {
        return videoRanges
            .takeWhile { it.mediaId != rangeId }
            .sumOf { it.providePlaybackDurationMs() }
    }

    /**
     * The thumbs count scales with zoom. The collector is updated only when the config differs or
     * no collector exists yet, since updating clears and recollects thumbs.
     */
    fun setTimelineThumbParams(params: TimelineVideoContainerView.ThumbParams) {
        val timelineThumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            (params.numImagesPerScreen * params.scale).toInt(),
            editorConfig.trimmerTimelineOneScreenDurationMs,
            false
        )

        // Copy might not be equal to prev one
        val isSameConfig = timelineThumbsConfig == this.timelineThumbsConfig
        // Handler might not be created when config is set
        val handlerAvailable = timelineThumbsCollectorHandler != null

        if (!(isSameConfig && handlerAvailable)) {
            this.timelineThumbsScale = params.scale
            this.timelineThumbsConfig = timelineThumbsConfig
            // Cold start or updating configs - clear list of thumbs
            updateTimelineThumbCollectorVideoParams()
        }
    }

    /**
     * The config is always replaced, but the collector is updated only in Trimmer state; otherwise
     * switchToTrimmerInternal applies it later.
     */
    fun setTrimmerThumbParams(params: TrimmerView.ThumbParams) {
        trimmerThumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.imagesCountPerScreen,
            editorConfig.maxTotalVideoDurationMs,
        )

        // Cold start or updating configs - clear list of thumbs
        if (isTrimOpen()) {
            updateTrimmerThumbCollectorVideoParams()
        }
    }

    /**
     * DELETE needs more than one clip, SPLIT follows the flag, all others are enabled.
     */
    internal fun List<CheckableData<TrimmerAction>>.toggleActionButtons(
        isSplitEnabled: Boolean,
    ): List<CheckableData<TrimmerAction>> {
        return map {
            when (it.data) {
                TrimmerAction.DELETE -> {
                    val itemsNumber = _timelineVideoData.value?.ranges?.size ?: 0
                    it.copy(checked = itemsNumber > 1)
                }

                TrimmerAction.SPLIT -> it.copy(checked = isSplitEnabled)
                else -> it.copy(checked = true)
            }
        }
    }

    /**
     * The position is recorded before side effects so transition cancel can return to it. The
     * Preview branch asks isTrimOpen before _stateData changes, so it still sees the previous
     * state; notifyDurationSum runs after assignment and sees the new one.
     */
    private fun setState(state: State) {
        lastStatePosition = playerPositionData.value ?: 0

        _stateData.value = when (state) {
            is State.Aspects -> {
                pauseVideo()
                state
            }

            is State.Thumbs -> {
                // The working copy is taken before seeking so reordering starts from the current
                // order.
                prepareVideoDataForThumbs()
                seekToStartOfRange(state.selectedRange, 0)
                pauseVideo()
                state
            }

            is State.Transitions -> {
                activeTransitionData = state.selectedTransition
                _checkableTransitions.value =
                    getCheckableTransitions(state.selectedTransition.effectProvider)
                prepareVideoDataForTransitions()

                // The empty transition has nothing to show, so the preview stays paused.
                if (state.selectedTransition.effectProvider.clazz != EmptyTransitionDrawable::class.java) {
                    playVideo()
                } else {
                    pauseVideo()
                }

                state
            }

            is State.Trimmer -> {
                prepareVideoRecordRangeToTrim(state.recordToTrim)
                switchToTrimmerInternal()
                state
            }

            is State.Preview -> {
                if (isTrimOpen()) {
                    stopSingleTrimmerVideoThumbsThread()
                    switchToPreviewFromTrimmerInternal(state.offsetMs)
                }
                pauseVideo()
                // Aspect controls are shown only when there is more than one aspect to choose
                // from.
                state.copy(aspectVisibility = shouldShowAspects())
            }
        }

        notifyDurationSum()
    }

    /**
     * Restores the full list and transitions on the player, seeking to the selected clip plus
     * offset, or -1 without a selection. The player callback is invoked directly so the handler
     * updates position, window and thumbs before the player reports. Both trim copies are cleared
     * afterwards.
     */
    private fun switchToPreviewFromTrimmerInternal(offset: Long) {
        val videoRecordRanges = getCurrentVideoRecordRanges()
        val currentVideoRange = this._timelineSelectedRangeData.value
        val currentWindowSeekPosition =
            currentVideoRange?.let { getStartRangeSeekPositionMs(it, offset) } ?: -1L

        videoPlayer?.setVideoRanges(videoRecordRanges, currentWindowSeekPosition.toInt())
        videoPlayer?.setEffects(
            Effects(
                createTransitionEffects(
                    videoRanges = videoRecordRanges,
                    transitions = calculateTransitions(videoRecordRanges),
                ).toStack()
            )
        )

        this._timelineSelectedRangeData.value?.let {
            seekToStartOfRange(it, offset)
        }
        videoPlayerCallback.onVideoPositionChanged(currentWindowSeekPosition.toInt())

        // NOTE After returning to Preview state - clear previous edit states
        activeVideoRecordRange = null
        tempVideoRecordRange = null
    }

    /**
     * The player gets only the trimmed clip, from position 0 and without effects, then the trimmer
     * collector is configured for it.
     */
    private fun switchToTrimmerInternal() {
        val windowToTrim = getCurrentVideoRecordRanges().withIndex()
            .firstOrNull { (_, it) -> it.mediaId == activeVideoRecordRange?.mediaId }

        windowToTrim?.let { (_, recordToTrim) ->
            val videoRanges = listOf(recordToTrim)
            videoPlayer?.setVideoRanges(videoRanges, 0)
            videoPlayer?.setEffects(Effects())

            playVideo()

            updateTrimmerThumbCollectorVideoParams()
        }
    }

    private fun seekToStartOfRange(videoRecordRange: VideoRecordRange, offset: Long) {
        val pos = getStartRangeSeekPositionMs(videoRecordRange, offset)
        setTimelinePosition(pos, false)
    }

    /**
     * Sums the playback durations of the thumbs before the checked one and seeks one millisecond
     * past them; with nothing checked every item is summed.
     */
    private fun seekToStartOfCheckedThumb() {
        val checkedRanges = checkableVideoThumbs.value?.takeWhile { !it.checked }
        var position = 0L

        checkedRanges?.forEach {
            position += it.data.providePlaybackDurationMs()
        }

        videoPlayer?.seekTo(position.toInt() + 1)
    }

    // region Transition logic

    internal fun getCurrentTransitions(): List<TransitionData> {
        return _timelineVideoData.value?.transitions ?: emptyList()
    }

    /**
     * The empty provider comes first and is the initially checked choice.
     */
    private fun getInitialCheckableTransitions(): List<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        val transitionProviders = mutableListOf<TransitionEffectProvider<EffectDrawable>>()
        transitionProviders.add(EmptyTransitionEffectProvider())
        transitionProviders.addAll(editorEffects.transitions)
        return transitionProviders.map {
            CheckableData(it, it is EmptyTransitionEffectProvider)
        }
    }

    /**
     * Choices are matched by drawable class, not by instance.
     */
    private fun getCheckableTransitions(
        selected: TransitionEffectProvider<EffectDrawable>,
    ): List<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        return (_checkableTransitions.value ?: emptyList()).map {
            CheckableData(it.data, it.data.clazz == selected.clazz)
        }
    }

    private fun restorePreviousAspect() {
        selectAspectSettings(getSelectedAspect())
    }

    /**
     * The timeline order is left as it was; only the selection follows the checked thumb, and the
     * timeline data is pushed again so the player switches back from the working copy.
     */
    private fun restorePreviousRangesOrder() {
        val timelineVideoTrimData = checkableVideoThumbs.value ?: emptyList()
        _timelineSelectedRangeData.value = timelineVideoTrimData.firstOrNull { it.checked }?.data

        val newVideoRanges = _timelineVideoData.value?.ranges ?: emptyList()
        val newTransitions = _timelineVideoData.value?.transitions ?: emptyList()

        val seekPosition =
            _timelineSelectedRangeData.value?.let { getStartRangeSeekPositionMs(it, 0) } ?: -1L

        _timelineVideoData.value =
            VideoData(newVideoRanges, newTransitions, seekPosition)
    }

    /**
     * Pushes the unchanged timeline back to the player at the position saved when the state was
     * entered.
     */
    private fun restorePreviousTransitions() {
        val videoData = _timelineVideoData.value ?: return
        _timelineVideoData.value = videoData.copy(posToSeek = lastStatePosition)
    }

    /**
     * Stored names are matched by index to consecutive clip pairs and to providers by the simple
     * class name of their drawable; unknown or missing names get the empty provider. A boundary is
     * available only when both clips play longer than 500 ms; three clips give two transitions.
     */
    private fun restoreTransitions(videoRanges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) {
            return emptyList()
        }
        val transitionNames = sessionProvider.getCurrentSession().transitions.value

        return videoRanges.windowed(2).mapIndexed { index, pair ->
            val leftRange = pair[0]
            val rightRange = pair[1]

            val transitionName = transitionNames.getOrNull(index) ?: ""

            val isAvailable =
                leftRange.providePlaybackDurationMs() > 500L && rightRange.providePlaybackDurationMs() > 500L

            val effectProvider: TransitionEffectProvider<EffectDrawable> =
                editorEffects.transitions.find {
                    it.provide().javaClass.simpleName == transitionName
                } ?: EmptyTransitionEffectProvider()

            TransitionData(
                leftRangeId = leftRange.mediaId,
                rightRangeId = rightRange.mediaId,
                isAvailable = isAvailable,
                effectProvider = effectProvider
            )
        }
    }

    /**
     * Keeps the provider of the transition whose left clip is the same, so effects follow their
     * left clip across edits; new boundaries get the empty provider.
     */
    private fun calculateTransitions(videoRanges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) {
            return emptyList()
        }
        val currentTransitions = _timelineVideoData.value?.transitions ?: emptyList()

        return videoRanges.windowed(2) {
            val leftRange = it[0]
            val rightRange = it[1]

            val foundTransitionData = currentTransitions.find { transitionData ->
                transitionData.leftRangeId == leftRange.mediaId
            }

            val leftRangeId = leftRange.mediaId
            val rightRangeId = rightRange.mediaId

            // Threshold for ignoring non detectable transitions effects
            val transitionDurationLimit = 500

            val leftRangeDuration = leftRange.providePlaybackDurationMs()
            val rightRangeDuration = rightRange.providePlaybackDurationMs()

            val isAvailable =
                leftRangeDuration > transitionDurationLimit && rightRangeDuration > transitionDurationLimit

            TransitionData(
                leftRangeId = leftRangeId,
                rightRangeId = rightRangeId,
                isAvailable = isAvailable,
                effectProvider = foundTransitionData?.effectProvider
                    ?: EmptyTransitionEffectProvider()
            )
        }
    }

    /**
     * Writes the chosen provider into the timeline and seeks to TRANSITION_OFFSET / 2 before the
     * boundary so the effect is seen: a boundary at 4000 seeks to 3500.
     */
    private fun applySelectedTransition() {
        val selectedTransition = activeTransitionData ?: return
        val videoRecordRanges = getCurrentVideoRecordRanges()
        val transitions = getCurrentTransitions()

        val list = transitions.map {
            if (it.leftRangeId == selectedTransition.leftRangeId) {
                it.copy(effectProvider = selectedTransition.effectProvider)
            } else {
                it
            }
        }

        val totalDurationBeforeRightRange = videoRecordRanges.indexOfFirst {
            it.mediaId == selectedTransition.leftRangeId
        }.inc().let {
            videoRecordRanges.take(it)
        }.fold(0L) { acc, videoRecordRange ->
            acc + videoRecordRange.providePlaybackDurationMs()
        }

        _timelineVideoData.value = VideoData(
            videoRecordRanges,
            list,
            totalDurationBeforeRightRange - TRANSITION_OFFSET / 2
        )

        this.serializeVideoRanges()
    }

    // endregion

    suspend fun serializeTransitionsAsEffects() {
        val timelineVideoData = _timelineVideoData.value
        val effects = if (timelineVideoData == null) {
            emptyList()
        } else {
            createTransitionEffects(timelineVideoData.ranges, timelineVideoData.transitions)
        }

        val effectsParamsList = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(effects)

        SessionJsonSerializer.serializeTimedEffects(
            editorSessionHelper.sessionParamsFile,
            effectsParamsList
        )
    }

    // region Thumbs helpers

    private fun checkSelectedRangeRelativePosition(position: Long) {
        val selectedRange = _timelineSelectedRangeData.value ?: return

        val startRangePosition =
            provideTimeBeforeRange(getCurrentVideoRecordRanges(), selectedRange.mediaId)

        val endRangePosition =
            startRangePosition + selectedRange.providePlaybackDurationMs()

        if (startRangePosition > position + timelineDurationMs / 2
            || endRangePosition < position - timelineDurationMs / 2
        ) {
            _timelineSelectedRangeData.value = null
            return
        }

        // Enabling trimmer on selected thumb
        val isInRange = position in startRangePosition..endRangePosition

        isSplitAvailable.value = isInRange
    }

    /**
     * Builds a short preview around one boundary: the last up to 1250 ms of the left clip and the
     * first up to 1250 ms of the right. A left clip 3000..10000 becomes 8750..10000; one shorter
     * than 1250 ms is kept whole.
     */
    private fun prepareVideoDataForTransitions() {
        val activeTransition = activeTransitionData ?: return

        val leftRangeId = activeTransition.leftRangeId
        val rightRangeId = activeTransition.rightRangeId

        // Max duration of the clip that we can crop
        val maxCropClipMs = 1250L

        val leftRange = (_timelineVideoData.value?.ranges ?: return).find {
            it.mediaId == leftRangeId
        } ?: return

        val leftRangeDurationMs = leftRange.providePlaybackDurationMs()

        val updatedLeftRange = leftRange.copy(
            playFromMs = max(leftRange.playToMs - maxCropClipMs, leftRange.playToMs - leftRangeDurationMs)
        )

        val rightRange = (_timelineVideoData.value?.ranges ?: return)
            .find { it.mediaId == rightRangeId } ?: return

        val rightRangeDurationMs = rightRange.providePlaybackDurationMs()

        val updatedRightRange = rightRange.copy(
            playToMs = min(rightRange.playFromMs + maxCropClipMs, rightRange.playFromMs + rightRangeDurationMs)
        )

        _transitionsVideoData.value = VideoData(listOf(updatedLeftRange, updatedRightRange), listOf(activeTransition))
    }

    /**
     * Reorder starts from the timeline's order, without transitions.
     */
    private fun prepareVideoDataForThumbs() {
        val videoData = _timelineVideoData.value ?: return
        _thumbsVideoData.value = VideoData(videoData.ranges, emptyList())
    }

    // endregion

    private fun notifyPlayState(playState: PlayState) {
        _playState.value = playState
    }

    /**
     * In Trimmer state only the clip being edited is summed and its span is reported; elsewhere
     * every clip is summed and the span is -1.
     */
    private fun notifyDurationSum() {
        val (durations, changedDuration) = if (_stateData.value is State.Trimmer) {
            getCurrentVideoRecordRange()?.let {
                listOf(it).toDurationList() to (it.playToMs - it.playFromMs)
            } ?: (emptyList<Long>() to 0L)
        } else {
            // INFO  Ignore `changedDuration` - this value has importance only for `single trimmer` mode
            getCurrentVideoRecordRanges().toDurationList() to -1L
        }

        _durationResultData.value =
            DurationResult(durations, changedDuration)
    }

    fun onCreate(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.init(hostFragment)
    }

    /**
     * The gallery may add only the remaining number of sources; media types follow the config
     * while formats are the supported video formats.
     */
    fun requestMediaContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val maxMediaSources = editorConfig.maxMediaSources
        val currentMediaSources = timelineVideoData.value?.ranges?.size ?: 0

        val remainingMediaSources = maxMediaSources - currentMediaSources

        return mediaContentProvider.requestContent(
            context,
            ProvideMediaContentContract.createBundle(
                mode = OpenGalleryMode.ADD_TO_TRIMMER,
                types = buildList {
                    if (editorConfig.gallerySupportsVideo) {
                        add(MediaType.Video)
                    }
                    if (editorConfig.gallerySupportsImage) {
                        add(MediaType.Image)
                    }
                },
                maxCount = remainingMediaSources,
                supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats
            )
        )
    }

    fun handleMediaData(hostFragment: WeakReference<Fragment>, intent: Intent, block: (List<Uri>) -> Unit) {
        mediaContentProvider.handleResult(hostFragment, intent, block)
    }

    /**
     * Pauses the music when video is paused or the current clip does not take the track. Otherwise
     * the track is restarted at the mapped position on a rewind while trimming or with a single
     * clip, or when it is not playing; a track with a right border loops within fromMs..toMs.
     */
    private fun resolveAudioPlayback(targetPosition: Long) {
        val isRewind = targetPosition < (playerPositionData.value ?: 0)
        if (_playState.value == PlayState.PAUSED || !shouldPlayAudioTrack()) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause()
            }
            return
        }

        val audioStartTimePos = calculateAudioTrackStartPositionMs(targetPosition)
        val audioEndTimePos = audioTrackData?.toMs ?: 0L

        val trimRewind = isTrimOpen() && isRewind
        val singleItemRewind = getCurrentVideoRecordRanges().size == 1 && isRewind

        if (trimRewind || singleItemRewind || !audioPlayer.isPlaying()) {
            val isRangeInLoop = audioTrackData?.hasRightBorder() ?: false
            if (isRangeInLoop) {
                audioPlayer.playRangeInLoop(audioStartTimePos, audioEndTimePos)
            } else {
                audioPlayer.play(true, audioStartTimePos)
            }
        }
    }

    /**
     * Maps a video position to a track position. In Preview, durations of non-camera clips before
     * the current one are subtracted; in Trimmer, camera clips before it are added and the temp
     * start subtracted. Example in Preview: gallery 3000 then camera clip, position 6000 gives
     * 3000; with a 10000 ms track the result is fromMs + 3000, and 23000 wraps to fromMs + 3000.
     * The default clip argument is read at call time.
     */
    private fun calculateAudioTrackStartPositionMs(
        currentPlayerPositionMs: Long,
        currentVideoRecordRange: VideoRecordRange? = getCurrentVideoRecordRange(),
    ): Long {
        val additionalTimeMs = currentVideoRecordRange?.let { currentRange ->
            val durationBeforeRange = getCurrentVideoRecordRanges()
                .takeWhile { it.mediaId != currentRange.mediaId }
                .filter {
                    if (isTrimOpen()) {
                        it.type == VideoSourceType.CAMERA
                    } else {
                        it.type != VideoSourceType.CAMERA
                    }
                }
                .toDurationList()
                .sum()

            if (isTrimOpen()) {
                durationBeforeRange - (tempVideoRecordRange?.playFromMs?.toInt() ?: 0)
            } else {
                -durationBeforeRange
            }
        } ?: 0L

        val rangePosition = additionalTimeMs + currentPlayerPositionMs
        val loopNum = rangePosition / audioTrackDataDurationMs

        val audioTrackStartPositionMs = audioTrackData?.fromMs ?: 0L

        return if (loopNum >= 1) { // Add relative position if range is longer than actual track length to play track in range loop
            val relativePositionMs = abs(rangePosition % audioTrackDataDurationMs)
            (audioTrackStartPositionMs + relativePositionMs)
        } else {
            audioTrackStartPositionMs + rangePosition
        }
    }

    /**
     * The loop length comes from the track bounds or from the file; on an extraction failure the
     * method returns with the track stored but not prepared. Otherwise the track is prepared,
     * seeked to the current position and set to repeat.
     */
    private fun configureAudioPlayer(aTrackData: TrackData?) {
        if (aTrackData != null) {
            audioTrackData = aTrackData
            val durationMs = try {
                if (aTrackData.hasRightBorder()) {
                    aTrackData.durationMs()
                } else {
                    audioDurationExtractor.extractDurationMilliSec(
                        aTrackData.localUri.toFile().path
                    )
                }
            } catch (ex: IllegalArgumentException) {
                Log.w(TAG, "DurationExtractor exception: ${ex.message}")
                return
            } catch (ex: IOException) {
                Log.w(TAG, "DurationExtractor exception: ${ex.message}")
                return
            }
            audioTrackDataDurationMs = durationMs
            audioPlayer.prepareTrack(aTrackData.localUri)
            audioPlayer.seekTo(playerPositionData.value ?: 0L)
            audioPlayer.repeat(true)
        }
    }

    private fun stopSingleTrimmerVideoThumbsThread() {
        trimmerThumbsCollectorHandler?.sendShutdown()
        trimmerThumbsCollectorHandler = null
    }

    private fun stopTimelineVideoThumbsThread() {
        timelineThumbsCollectorHandler?.sendShutdown()
        timelineThumbsCollectorHandler = null
    }

    /**
     * Space is checked for the total playback duration of all clips.
     */
    private fun hasEnoughSpace(): Boolean {
        val totalDuration = getCurrentVideoRecordRanges().fold(0L) { acc, videoRecordRange ->
            acc + videoRecordRange.providePlaybackDurationMs()
        }
        return editorSessionHelper.hasEnoughSpace(totalDuration)
    }

    private fun shouldPlayAudioTrack(): Boolean {
        return getCurrentVideoRecordRange()?.type?.isTrackApplicable() ?: false
    }

    private fun makeOneShotVibration(vibrationDurationMs: Long) {
        vibrationManager.vibrate(vibrationDurationMs)
    }

    private fun createTrimmerVideoThumbCollector() {
        if (trimmerThumbsCollectorHandler != null) return

        trimmerThumbsCollectorHandler = ThumbCollectorThread(
            context,
            VideoThumbsMessageHandler(trimmerThumbsCollectorConsumer),
        ).startAndGetHandler()
    }

    private fun createTimelineThumbCollector() {
        if (timelineThumbsCollectorHandler != null) return

        timelineThumbsCollectorHandler = ThumbCollectorThread(
            context,
            VideoThumbsMessageHandler(timelineThumbsCollectorConsumer),
        ).startAndGetHandler()
    }

    /**
     * Optionally posts a stopped-task failure, then interrupts the re-encoding thread.
     */
    fun stopTrimmerThread(shouldNotifyResult: Boolean) {
        if (shouldNotifyResult) {
            _resultData.value = Event(TrimmerResult.Failure(StoppedTrimmerTaskException()))
        }

        trimmerThread?.interrupt()
        trimmerThread = null
    }

    /**
     * Compares the pixel count with the squared size of the FHD resolution; unreadable metadata
     * gives 0 × 0 and so false.
     */
    private fun isHqVideo(videoRecordRange: VideoRecordRange): Boolean {
        val width: Int
        val height: Int

        with(
            FileMetadataRetriever.getForUri(context, videoRecordRange.sourceUri)?.use {
                Pair(it.width, it.height)
            } ?: Pair(0, 0)
        ) {
            width = first
            height = second
        }

        return width * height > VideoResolution.Exact.FHD.let {
            it.size * it.size
        }
    }

    private fun shouldShowAspects(): Boolean {
        val currentAspects = _aspectSettingsData.value?.size ?: 0
        return currentAspects > 1
    }

    /**
     * Re-encoding happens only on hardware below the medium class when at least one clip is high
     * resolution.
     */
    private fun shouldTrimVideo(): Boolean {
        val isLowHardwareClass = hardwareClassProvider.provideHardwareClass() < HardwareClass.PERF_C3_MEDIUM
        val hasHqVideo = getCurrentVideoRecordRanges().any(::isHqVideo)
        return isLowHardwareClass && hasHqVideo
    }

    /**
     * Without re-encoding, transitions are saved on a Default coroutine while the ranges are saved
     * here and Success is posted; otherwise a new background thread does the work.
     */
    private fun trimVideo() {
        pauseVideo()
        stopTrimmerThread(shouldNotifyResult = false)

        if (!shouldTrimVideo()) {
            viewModelScope.launch(Dispatchers.Default) {
                serializeTransitionsAsEffects()
            }
            editorSessionHelper.saveEditorSession(getCurrentVideoRecordRanges())
            _resultData.postValue(
                Event(
                    TrimmerResult.Success(
                        getCurrentVideoRecordRanges(),
                        audioTrackData
                    )
                )
            )
        } else {
            trimmerThread = TrimmerThread()
            trimmerThread?.start()
        }
    }

    internal enum class TrimmerDurationValidationResult {
        VALID,
        NOT_ENOUGH,
        OUT_OF_RANGE
    }

    /**
     * Check if the duration is valid for a trim
     */
    private fun validateTrimmerDuration(videoDuration: Long): TrimmerDurationValidationResult {
        val durationRange =
            (trimRule.minVideoDurationMs - TRIM_RANGE_TOLERANCE_MS)..(trimRule.maxVideoDurationMs + TRIM_RANGE_TOLERANCE_MS)
        return when {
            videoDuration in durationRange -> TrimmerDurationValidationResult.VALID
            videoDuration < durationRange.first -> TrimmerDurationValidationResult.NOT_ENOUGH
            else -> TrimmerDurationValidationResult.OUT_OF_RANGE
        }
    }

    /**
     * Matches by class; an Original aspect always reapplies so it receives fresh ranges. An
     * unknown class gives index -1.
     */
    fun selectAspectSettings(aspect: AspectSettings) {
        val aspectsSettingsList = _aspectSettingsData.value ?: emptyList()

        val selectedAspectIndex = aspectsSettingsList.indexOfFirst { it.checked }
        val requestedAspectIndex =
            aspectsSettingsList.indexOfFirst { it.data::class == aspect::class }

        val hasChanges =
            requestedAspectIndex != selectedAspectIndex || aspect is EditorAspectSettings.Original
        if (hasChanges) {
            _aspectSettingsData.value = getCheckedAspectsSettings(requestedAspectIndex)
        }
    }

    /**
     * Applies the trimmer window only when the clip being trimmed is still in the list, keeping
     * the current pause state.
     */
    private fun prepareVideoRangeForTrimmerView(trimRange: Range<Long>) {
        val activeId = activeVideoRecordRange?.mediaId
        val index = getCurrentVideoRecordRanges().indexOfFirst { it.mediaId == activeId }

        if (index > -1) {
            updateTrimVideoRange(trimRange, trimRange.lower, !isPlaying(), false)
        }
    }

    /**
     * Inner thread so it can read the current ranges and post results on the view model.
     */
    internal inner class TrimmerThread : Thread() {

        @Volatile
        private var canceled: Boolean = false
        @Volatile
        private var regularTrimTask: TrimmerTask? = null

        /**
         * The flag stops the next file, and the running task is cancelled before the thread
         * interrupt.
         */
        override fun interrupt() {
            canceled = true
            regularTrimTask?.cancel()

            super.interrupt()
        }

        /**
         * Sizes the output with an Original aspect built from this clip alone.
         */
        private fun getDrawSize(videoRecordRange: VideoRecordRange): Size {
            val originalAspect = EditorAspectSettings.Original()
                .apply { setVideoRanges(listOf(videoRecordRange)) }
            val videoSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
            return mediaSizeResolver.resolveSize(videoSize, originalAspect.aspectRatio)
        }

        /**
         * Trims one clip per task in sequence; the cancel flag is checked before each so an
         * interrupt stops between files. Task results are flattened into one list.
         */
        @Throws(VETaskException::class, InterruptedException::class)
        private fun performTrim(filesToTrim: List<Pair<VideoRecordRange, File>>): List<VideoRecordRange> {
            return filesToTrim.map { (videoRecordRange, outputFile) ->
                if (canceled) {
                    throw InterruptedException()
                }

                val trimTask = TrimmerTask(
                    context,
                    videoDecoderFactory,
                    videoDurationExtractor,
                )
                regularTrimTask = trimTask
                trimTask.execute(
                    listOf(
                        TrimmerTask.Params(
                            listOf(videoRecordRange),
                            outputFile,
                            false,
                            getDrawSize(videoRecordRange),
                            false,
                        )
                    )
                )
            }.flatten()
        }

        private fun prepareFileForTrimmedVideo(videoFileName: String): File {
            val rootDir = draftManager.getStorageProvider().rootStorageDir
            val fileUri = Uri.fromFile(rootDir).buildUpon().appendPath(videoFileName).build()
            return fileUri.toFile()
        }

        /**
         * Only high-resolution clips are re-encoded, into draft storage files named with a
         * timestamp and the range hash. Any failure becomes a Failure without a reason; output
         * files are deleted after the run either way.
         */
        override fun run() {
            val videoFiles = getCurrentVideoRecordRanges()
                .filter(::isHqVideo)
                .map {
                    it to prepareFileForTrimmedVideo(
                        videoFileName = "${MediaFileNameHelper().generateTimestampName()}_${it.hashCode()}.mp4"
                    )
                }

            val result = runCatching {
                val trimmedFiles = performTrim(videoFiles)
                val savedTrimmedVideos = trimmedFiles.map(editorSessionHelper::saveVideo)

                // Re-encoded ranges replace the originals with the same mediaId, keeping clip
                // order.
                getCurrentVideoRecordRanges().map {
                    savedTrimmedVideos.find { previousRecord ->
                        previousRecord.mediaId == it.mediaId
                    } ?: it
                }
            }

            val resultEvent: TrimmerResult = result.getOrNull()?.let { savedTrimmedVideos ->
                viewModelScope.launch(Dispatchers.Default) {
                    serializeTransitionsAsEffects()
                }
                editorSessionHelper.saveEditorSession(savedTrimmedVideos)
                TrimmerResult.Success(savedTrimmedVideos, audioTrackData)
            } ?: TrimmerResult.Failure()

            videoFiles.forEach { (_, file) -> file.delete() }

            _resultData.postValue(Event(resultEvent))
        }
    }

    /**
     * The duration helper is updated even without a player so window mapping stays in step; the
     * player is updated only once prepared, and effects only when transitions are supported.
     */
    internal fun playVideoWithTransitions(videoData: VideoData) {
        durationHelper.setVideoRanges(videoData.ranges)
        videoPlayer?.run {
            if (isPrepared) {
                setVideoRanges(videoData.ranges, videoData.posToSeek.toInt())

                durationHelper.setVideoRanges(videoData.ranges)

                if (editorConfig.supportsTransitions) { // Save resources for unsupported transitions
                    setEffects(
                        Effects(
                            createTransitionEffects(
                                videoRanges = videoData.ranges,
                                transitions = videoData.transitions,
                            ).toStack()
                        )
                    )
                }
            }
        }
    }

    companion object {
        const val TAG = "VideoTrimmerViewModel"

        /**
         * Tolerance in ms on each side of the total duration limits.
         */
        private const val TRIM_RANGE_TOLERANCE_MS = 33

        /**
         * Longest wait in ms for a position change in applyResources.
         */
        private const val POSITION_UPDATE_TIMEOUT = 500L
        /**
         * Extra thumbs margin on each side, in multiples of the visible duration.
         */
        private const val THUMBS_PAGE_DURATION_MULTIPLIER = 1.5f
        /**
         * Smallest visible duration in ms used for thumb requests.
         */
        private const val THUMBS_PAGE_DURATION_MS = 60000L

        /**
         * Transition length in ms: effects span a quarter on each side of a boundary and the apply
         * seek starts half before it.
         */
        private const val TRANSITION_OFFSET: Long = 1000
    }
}
