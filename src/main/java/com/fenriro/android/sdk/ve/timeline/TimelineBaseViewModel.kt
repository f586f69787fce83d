/*
 * Holds the shared state for a timeline editing screen: the video player, the list of timed
 * effects and which one is selected, the play state and position, and the strip of thumbnails.
 * Player callbacks and the thumb collector feed LiveData and flows that the UI observes. Every
 * change to the effect list goes through setEffectListInternal, which also refreshes the ready
 * state and re-emits the position. Seek requests pass through a channel with capacity one and are
 * dropped if they are too close to the last seek. initPlayer must run before playback or seek
 * calls do anything, because until then the player is null.
 */
package com.fenriro.android.sdk.ve.timeline

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import java.util.SortedSet
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Subclasses supply the blocking error, the number of timeline rows, the cache key, how effects
 * are applied, and how rows are shifted when there are too many.
 */
internal abstract class TimelineBaseViewModel<T : TimedEffect>(
    private val context: Context,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val maskRenderFactory: IMaskRendererFactory,
    val effectsRepository: EffectsRepository,
    val sessionHelper: EditorSessionHelper,
    private val mediaSizeResolver: MediaSizeResolver,
    private val vibrationManager: VibrationManager,
    val timelineDurationFormatter: DurationFormatter,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val playerScaleType: PlayerScaleType,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * Holds the timeline position in ms; positionObserver listens to it for as long as the view
     * model lives.
     */
    private val videoPositionLiveData = MutableLiveData<Int>()
    private val thumbsMetaLiveData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>()

    /**
     * Set by initPlayer to copies of the given ranges that carry the repository's additional audio
     * volume.
     */
    var videoRanges: List<VideoRecordRange> = ArrayList()

    private val screenViewportLiveData = MutableLiveData<GlViewport>()

    private val videoThumbsMessageHandler = VideoThumbsMessageHandler(this)

    private var collectorHandler: ThumbCollectorHandler? = null
    /**
     * Filled from the thumbs meta in handleVideoThumbsMeta, and 0 until the first meta arrives.
     */
    private var videoDurationMs: Long = 0

    /**
     * Sum of the range lengths reported by the player; it is read by positionObserver and
     * isNearVideoPosition.
     */
    @Volatile
    private var videoRangesDurationMs: Long = 0

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails and a new collector gets the latest
     * thumbnail map at once.
     */
    private val thumbsFlow = MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val thumbsStateFlow: SharedFlow<Map<ParcelUuid, List<Bitmap>>> = thumbsFlow.asSharedFlow()

    private val playStateLiveData = MutableLiveData(false)
    val mutableEffectsLiveData = MutableLiveData<List<T>>(emptyList())
    private val selectedEffectLiveData = MutableLiveData<T?>(null)
    val mutableNavigationEvents = MutableLiveData<Event<TimelineAlert>>()

    /**
     * Starts true and is refreshed with blockingError == null by updateReadyState.
     */
    private val readyFlow = MutableStateFlow(true)
    /**
     * Capacity one, so a send waits while the last position is still queued.
     */
    private val seekChannel = Channel<Int>(1)

    private val playbackErrorLiveData = MutableLiveData<Event<PlaybackError>>()
    private var player: VideoPlayer? = null

    /**
     * -1 means no seek has been applied yet; resetLastPosition sets it back to -1.
     */
    private var lastPositionMs = -1

    val videoPlayer
        get() = player

    val videoDuration
        get() = videoDurationMs

    val navigationEvents: LiveData<Event<TimelineAlert>>
        get() = mutableNavigationEvents

    val effectsLiveData: LiveData<List<T>>
        get() = mutableEffectsLiveData

    val effects: List<T>
        get() = effectsLiveData.value ?: emptyList()

    val playState: LiveData<Boolean>
        get() = playStateLiveData

    /** playback implementation errors */
    val playbackError: LiveData<Event<PlaybackError>>
        get() = playbackErrorLiveData

    abstract val blockingError: TimelineAlert?

    /** provides view bounds */
    val screenViewportData: LiveData<GlViewport>
        get() = screenViewportLiveData

    /** provides position of video timeline */
    val videoPosition: MutableLiveData<Int>
        get() = videoPositionLiveData

    /** provides true when there is no blocking error */
    val readyLiveData: LiveData<Boolean>
        get() = readyFlow.asLiveData().distinctUntilChanged()

    /** provides distinct meta of the collected thumbs */
    val thumbsMetaLiveDataDistinct: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>
        get() = thumbsMetaLiveData.distinctUntilChanged()

    val selectedEffectData: LiveData<T?>
        get() = selectedEffectLiveData

    val selectedEffect: T?
        get() = selectedEffectData.value

    val aspectRatio: AspectRatio
        get() = sessionHelper.getAspectSettings()?.aspectRatio
            ?: aspectRatioProvider.provide()

    val preferredVideoSize: Size
        get() {
            return mediaResolutionProvider.provideOptimalEditorVideoSize()
                .let { mediaSizeResolver.resolveSize(it, aspectRatio) }
        }

    /** timeline view count */
    abstract val timelineCount: Int

    /** unique key provided for thumb collector cache */
    abstract val collectorKey: String

    // Snaps the position to the video end once it passes the total duration of the ranges
    private val positionObserver = Observer<Int?> { position ->
        val positionMs = position?.toLong() ?: 0L
        // Example: if the ranges total 9000 ms, the video is 10000 ms and the position is 9200,
        // the position is set to 10000; that call runs the observer again, which then stops
        // because the position equals the video duration.
        if (positionMs >= videoRangesDurationMs && positionMs != videoDurationMs) {
            videoPositionLiveData.value = videoDurationMs.toInt()
        }
        updateReadyState()
    }

    private val playerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            // Only FINISHED resets the play state; other states just refresh readiness.
            if (state == PlayerState.FINISHED) {
                setPlayState(false)
            }
            updateReadyState()
        }

        override fun onVideoPositionChanged(positionMs: Int) {
            // postValue is used because the player may report from a background thread.
            videoPosition.postValue(positionMs)
        }

        override fun onViewportChanged(viewport: GlViewport) {
            screenViewportLiveData.postValue(viewport)
        }

        override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
            // Example: ranges 0..4000 and 1000..3000 give 4000 + 2000 = 6000 ms.
            videoRangesDurationMs = durationsMs.sumOf { it.last - it.first }
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.e("TimelineBaseViewModel", "Playback error: $error")
            playbackErrorLiveData.postValue(Event(error))
        }
    }

    /**
     * Registered with the repository in initPlayer and removed in releasePlayer, so repository
     * changes reach the current player.
     */
    private val effectsCallback: (Effects) -> Unit = {
        videoPlayer?.setEffects(it)
    }

    init {
        // flowOn moves only the upstream to Dispatchers.Default, so the collect block runs in
        // viewModelScope's own context.
        viewModelScope.launch {
            seekChannel
                .receiveAsFlow()
                .flowOn(Dispatchers.Default)
                .collect { position ->
                    onTimelineUpdated()
                    // Seeks that differ from the last applied one by less than
                    // DELTA_POSITION_FILTER_MS are skipped. For example, after a seek to 1000, a
                    // request for 1020 is dropped (20 < 33) and 1040 is applied.
                    if (abs(position - lastPositionMs) >= DELTA_POSITION_FILTER_MS) {
                        videoPlayer?.seekTo(position)
                        lastPositionMs = position
                        videoPosition.postValue(position)
                    }
                }
        }
        // observeForever has no lifecycle owner, so onCleared must remove the observer.
        videoPositionLiveData.observeForever(positionObserver)
    }

    fun requestThumbs(
        thumbParams: TimelineVideoContainerView.ThumbParams,
        videos: List<VideoRecordRange>
    ) {
        // The per-screen image count is multiplied by the scale and truncated, e.g. 8 images at
        // scale 1.5 gives 12.
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
            thumbParams.imageWidth,
            thumbParams.imageHeight,
            (thumbParams.numImagesPerScreen * thumbParams.scale).toInt(),
            10000L
        )

        val collections = videos.map { item ->
            ThumbRequestParams.ThumbVideoRequestParams(
                item.mediaId,
                item.sourceUri,
                LongRange(item.playFromMs, item.playToMs),
                item.rotation
            )
        }

        val thumbParamsRequest = ThumbRequestParams(
            thumbsConfig,
            collections
        )

        // The handler comes from the cache under collectorKey, so it has to be fetched before the
        // request and collect-all messages are sent.
        createThumbCollector()
        collectorHandler?.sendRequestParams(thumbParamsRequest)
        collectorHandler?.sendCollectAll()
    }

    fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    /**
     * Unregisters the effects callback before the player is released, so repository changes are
     * not pushed to a released instance, and then clears the selection, the thumbs and the effect
     * list.
     */
    open fun releasePlayer() {
        effectsRepository.removeEffectsCallback(effectsCallback)
        player?.run {
            videoPlayerProvider.releaseInstance(this)
        }
        player = null
        clearSelectedEffect()
        stopVideoThumbsThread()

        mutableEffectsLiveData.value = emptyList()
    }

    open fun setMusicEffects(musicEffects: List<MusicEffect>) {
        player?.setMusicEffects(musicEffects)
    }

    fun clearSurface(surfaceHolder: SurfaceHolder) {
        player?.clearSurfaceHolder(surfaceHolder)
    }

    fun createThumbCollector() {
        // The lambda passed to the cache clears the thumbs meta; when it is called is up to the
        // cache.
        collectorHandler = thumbCollectorsCache.getCollectorHandler(
            collectorKey, videoThumbsMessageHandler
        ) {
            thumbsMetaLiveData.value = null
        }
    }

    /**
     * true when the effect's file has to be deleted on removal
     */
    abstract fun isEffectFile(effect: T): Boolean

    fun removeEffect(effect: T) {
        val currentEffects = effects
        if (isEffectFile(effect)) {
            deleteEffectFile(effect)
        }
        // The file is deleted before the list update; the list is matched by uuid, so every entry
        // with that uuid is removed.
        val updated = currentEffects.filter { it.uuid != effect.uuid }
        setEffectListInternal(updated)
    }

    fun removeEffects(effects: List<T>) {
        val mutableEffects = this.effects.toMutableList()
        // A set of ids makes each membership check in the filter below cheap; passing an empty
        // list leaves the effects unchanged.
        val toDeleteIds = effects.map { it.uuid }.toSet()

        //delete files
        effects.forEach { effect ->
            if (isEffectFile(effect)) {
                deleteEffectFile(effect)
            }
        }

        val updated = mutableEffects.filterNot { toDeleteIds.contains(it.uuid) }
        setEffectListInternal(updated)
    }

    fun selectEffect(effect: T?) {
        setPlayState(false)
        // Picking the effect that is already selected, or null, clears the selection, so a second
        // tap works as a toggle.
        if (effect != null && this.selectedEffect != effect) {
            applyEffect(effect)
        } else {
            clearSelectedEffect()
        }
    }

    @CallSuper
    open fun removeSelectedEffect() {
        // Does nothing when nothing is selected.
        selectedEffect?.run {
            removeEffect(this)
            clearSelectedEffect()
        }
    }

    abstract fun applyEffect(effect: T)

    open fun isObjectEffectsEnabled() = false

    fun getTimeToNextEffect(
        timelineIndex: Int,
        startPositionMs: Long,
        totalDurationMs: Long
    ): Long {
        val selectedEffectFile = selectedEffect

        // Gives the free time from startPositionMs up to the next effect on the same row, ignoring
        // the selected effect and capped at totalDurationMs. Example: effects on row 1 starting at
        // 5000 and 8000, start 3000, total 4000 gives min(2000, 4000) = 2000; with no later effect
        // it gives 4000.
        return effects
            .filter { it.uuid != selectedEffectFile?.uuid }
            .filter { it.timelineIndex == timelineIndex }
            .filter { it.startOnTimelineMs >= startPositionMs }
            .minByOrNull { it.startOnTimelineMs }
            ?.startOnTimelineMs
            ?.run { min(this - startPositionMs, totalDurationMs) }
            ?: totalDurationMs
    }

    fun findEffectByUuid(uuid: ParcelUuid) = effects.find { it.uuid == uuid }

    fun getTimelineIndicesAt(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): SortedSet<Int> {
        // Each effect's range starts minDurationMs before it, so a new effect of that length would
        // not run into it. Example: start 2000, duration 1000, min 500 blocks positions
        // 1500..3000.
        val effectsInRange = currentEffects.filter { effect ->
            val rangeStart = effect.startOnTimelineMs - minDurationMs
            val rangeEnd = effect.startOnTimelineMs + effect.effectDurationMs
            (startPositionMs in rangeStart..rangeEnd)
        }
        val usedIndices = effectsInRange.map { it.timelineIndex }.toSet()
        // Example: with 3 rows and row 0 blocked at this position, the result is {1, 2}.
        val freeIndices = (0 until timelineCount).toSet() - usedIndices

        return freeIndices.toSortedSet()
    }

    open fun getCurrentTimelineIndex(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): Int? {
        val freeIndices = this.getTimelineIndicesAt(
            currentEffects, startPositionMs, minDurationMs
        )

        // Picks the free row whose next effect starts latest; a row with no later effect scores
        // Long.MAX_VALUE. On a tie the lowest index wins, because the set is sorted ascending and
        // maxByOrNull keeps the first maximum. Returns null when no row is free.
        return freeIndices.map { index ->
            val nextEffectPosition = currentEffects
                .filter { it.timelineIndex == index }
                .filter { it.startOnTimelineMs > startPositionMs }
                .minByOrNull { it.startOnTimelineMs }
                ?.startOnTimelineMs ?: Long.MAX_VALUE

            index to nextEffectPosition
        }.maxByOrNull { it.second }
            ?.first
    }

    /** re-emits the current video position */
    fun resetVideoPosition() {
        // Setting the same value still notifies observers, which makes positionObserver run again.
        videoPosition.value = videoPosition.value
    }

    @CallSuper
    open fun updateEffect(effect: T): Boolean {
        var isUpdated = false
        val updated = mutableListOf<T>()
        // Replaces the effect that has a matching uuid and keeps its place in the list; isUpdated
        // becomes true only when such an effect exists.
        effects.map { oldEffect ->
            oldEffect.takeIf { it.uuid != effect.uuid }
                    ?: effect.apply { isUpdated = uuid == effect.uuid }
        }.also {
            updated.addAll(it)
        }

        setEffectListInternal(updated)
        // Applying the effect again keeps the selected effect in step with the edited copy.
        if (selectedEffect?.uuid == effect.uuid) {
            applyEffect(effect)
        }

        resetVideoPosition()
        return isUpdated
    }

    @CallSuper
    open fun onTimelineUpdated() {
        updateReadyState()
    }

    /** emits true when there is no blocking error */
    fun updateReadyState() {
        // tryEmit on a MutableStateFlow always succeeds; the LiveData view drops repeated values.
        readyFlow.tryEmit(blockingError == null)
    }

    fun setEffectListInternal(effects: List<T>, withNewTimeline: Boolean = false) {
        val excessLines = calculateExcessLines(effects, withNewTimeline)
        // The top offset is applied only when calculateExcessLines reports an excess; the default
        // reports none, so the list is stored as given.
        val updated = if (excessLines.total > 0) {
            applyExcessLines(excessLines.top, effects)
        } else {
            effects
        }

        mutableEffectsLiveData.value = updated

        onTimelineUpdated()
        resetVideoPosition()
    }

    open fun calculateExcessLines(
        effects: List<T>,
        withNewTimeline: Boolean
    ): ExcessLines = ExcessLines(0, 0)

    abstract fun applyExcessLines(topOffset: Int, effects: List<T>): List<T>

    @CallSuper
    open fun initPlayer(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRecordRange>
    ) {
        // The player instance is obtained for the size derived from the session or default aspect
        // ratio.
        val preferredSize = this.preferredVideoSize
        val videoPlayer = videoPlayerProvider.getInstance(preferredSize)
        val additionalAudioVolume = effectsRepository.additionalAudioVolume
        //copy additional audio volume to all ranges
        this.videoRanges = videoRanges.map { it.copy(additionalAudioSourceVolume = additionalAudioVolume) }.toMutableList()

        // The player is stored even when it is not prepared, so releasePlayer can still hand it
        // back to the provider.
        player = videoPlayer
        // An unprepared player gets no callback, surface, ranges or effects; only an Init playback
        // error is reported.
        if (videoPlayer.isPrepared) {
            videoPlayer.apply {
                enableObjectEffects(isObjectEffectsEnabled())
                setScaleType(playerScaleType)
                setCallback(this@TimelineBaseViewModel.playerCallback)
                setSurfaceHolder(surfaceHolder)
                setVolume(effectsRepository.originalVideoVolume)
                setVideoRanges(this@TimelineBaseViewModel.videoRanges, 0)
                setEffects(effectsRepository.effects)
                effectsRepository.addEffectsCallback(this@TimelineBaseViewModel.effectsCallback)
                this@TimelineBaseViewModel.setMusicEffects(effectsRepository.musicEffects.toList())
            }
        } else {
            playbackErrorLiveData.value = Event(PlaybackError.Init)
        }

    }

    fun provideThumbAspect(): Float {
        // ByVideo uses the session aspect ratio, and Fixed uses the ratio carried by the
        // provider's value.
        return when (val thumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> thumbAspect.aspectRatio
            is ThumbAspect.ByVideo -> aspectRatio
        }.aspect.toFloat()
    }

    @CallSuper
    open fun clearSelectedEffect() {
        // postValue, so selectedEffect may still return the old value straight after this call.
        selectedEffectLiveData.postValue(null)
    }

    public override fun onCleared() {
        super.onCleared()
        stopVideoThumbsThread()
        // Balances the observeForever in init.
        videoPositionLiveData.removeObserver(positionObserver)
    }

    override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // The meta gives the duration in microseconds; it is converted to ms before the timeline
        // is refreshed.
        videoDurationMs = CoreTimeUtils.micro2milli(meta.totalDurationMicroSec)
        thumbsMetaLiveData.value = meta
        onTimelineUpdated()
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // This never fails because of DROP_OLDEST; older maps are replaced.
        thumbsFlow.tryEmit(data)
    }

    fun makeOneShotVibration(durationMillis: Long) {
        vibrationManager.vibrate(durationMillis)
    }

    @CallSuper
    open fun resetLastPosition() {
        setPlayState(false)
        // The next seek is then judged against -1.
        lastPositionMs = -1
    }

    fun setSelectedEffect(effect: T) {
        setPlayState(false)
        selectedEffectLiveData.value = effect
    }

    /** posts the blocking error as a navigation event; true when there is none */
    fun checkBlockingError(): Boolean {
        val error = blockingError
        // The error is set as a one-off Event so it is handled once as navigation.
        error?.run { mutableNavigationEvents.value = Event(this) }
        return error == null
    }

    fun setVideoPosition(
        positionMs: Int,
        isForced: Boolean,
        isDurationChanged: Boolean
    ) {
        setPlayState(!isForced)
        // send can wait while the channel is full, so it runs in its own coroutine; the play state
        // is set before the seek is handled.
        viewModelScope.launch(Dispatchers.Default) {
            seekChannel.send(positionMs)
        }
    }

    fun setPlayState(isPlay: Boolean, forceLiveData: Boolean = false) {
        Log.d("TimelineBaseViewModel", "setPlayState current = ${playStateLiveData.value}, playing = $isPlay")
        // Repeated calls with the same state do not touch the player.
        if (playStateLiveData.value == isPlay) {
            return
        }

        // forceLive to synch ui
        if (forceLiveData) {
            // A forced update sets the value at once on the calling thread; otherwise postValue
            // delivers it later.
            playStateLiveData.value = isPlay
        } else {
            playStateLiveData.postValue(isPlay)
        }

        if (isPlay) {
            clearSelectedEffect()
            // Playing from within 100 ms of the end of the ranges first seeks to 0, so playback
            // starts again from the beginning.
            if (isNearVideoPosition()) {
                videoPlayer?.seekTo(0)
            }

            videoPlayer?.play(false)

        } else {
            videoPlayer?.pause()
        }
    }

    fun togglePlayState() {
        playState.value?.run { setPlayState(!this) }
    }

    fun stopVideoThumbsThread() {
        collectorHandler?.stopCollection()
    }

    fun logError(throwable: Throwable, text: String) {
        Log.e("TimelineBaseViewModel", text, throwable)
    }

    open fun deleteEffectFile(effect: TimedEffect) {
        val uuid = effect.uuid.toString()
        // Removes every session file whose name without extension equals the effect's uuid string.
        sessionHelper.clearFiles { it.nameWithoutExtension == uuid }
    }

    fun isNearVideoPosition(): Boolean {
        // Example: ranges total 10000 ms, position 9950 gives 50 <= 100, so this is true.
        return abs(videoRangesDurationMs - (videoPositionLiveData.value ?: 0)) <= VIDEO_LAST_FRAME_THRESHOLD_MS
    }

    data class ExcessLines(val top: Int, val bottom: Int) {
        /**
         * The number of rows beyond the allowed count, above and below.
         */
        val total = top + bottom
    }

    companion object {
        /**
         * 1000 / 30 truncated gives 33 ms, the length of one frame at 30 frames per second.
         */
        private const val DELTA_POSITION_FILTER_MS = (1f / 30f * 1000).toInt()
        private const val VIDEO_LAST_FRAME_THRESHOLD_MS = 100
    }
}
