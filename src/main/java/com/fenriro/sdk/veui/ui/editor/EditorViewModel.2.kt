package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.util.Log
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.observeOnce
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal class EditorViewModel(
    val context: Context,
    val arEffectHandler: EditorAREffectHandler,
    val sessionHelper: EditorSessionHelper,
    val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    private val editorConfig: EditorConfig,
    val editorEffects: EditorEffects,
    private val stickerKeyProvider: StickerKeyProvider,
    val typefaceProvider: TextOnVideoTypefaceProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    val draftManager: DraftManager,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    private val draftConfig: DraftConfig,
    private val playerScaleType: PlayerScaleType,
    val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val backDialogProvider: PopUpDialogProvider,
    val captionsProcess: CaptionsProcess,
    val autoCutMusicHelper: AutoCutMusicHelper,
    private val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val trackDataValidator: TrackDataValidator
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private var effectWaitActivationJob: Job? = null
    private var lastActivatedMaskEffect: String? = null
    var videoPlayer: VideoPlayer? = null

    // Visual effects are offered only if the config allows them and at least one exists.
    private val supportsVisualEffects: Boolean = editorConfig.editorSupportsVisualEffects
            && editorEffects.visual.isNotEmpty()
    // Time effects need both the config flag and a non-empty list.
    private val supportsTimeEffects: Boolean = editorConfig.editorSupportsTimeEffects
            && editorEffects.time.isNotEmpty()
    // Mask effects also require the renderer factory to support mask rendering.
    private val supportsMaskEffects: Boolean = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> =
        MutableLiveData()

    private var currentVideoRecordRanges: List<VideoRecordRange> = emptyList()

    // The effect list is loaded on IO on first access only. It is empty when visual effects are
    // disabled in the config.
    private val visualEffectsAsync by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            if (supportsVisualEffects) {
                editorEffects.visual
            } else {
                emptyList()
            }
        }
    }
    private val timeEffectsAsync by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            if (supportsTimeEffects) {
                editorEffects.time
            } else {
                emptyList()
            }
        }
    }

    private val _trackCurrentPosition = MutableLiveData(0L)

    private val effectErrorData: LiveData<Event<Exception>> =
        arEffectHandler.effectErrorData

    var effectsSerializationEnabled: Boolean = true
    val isEffectRestorationInProgress = AtomicBoolean(false)

    private val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val _autoCutMusicState = MutableLiveData<AutoCutMusicStateWithScroll>()
    private val _autoCutTrackName = MutableLiveData<String?>()

    private val restoredColorEffectData = MutableLiveData<Event<String>>()

    private val editorPositionUpdateData = MutableLiveData<Int>()

    private val editorApplyingEffect = MutableLiveData<UUID>()

    private val editorTotalDurationData = MutableLiveData<Int>()

    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val playerExceptionData = MutableLiveData<Event<PlaybackError>>()

    // Combines the restored color name with the available LUTs so the restored one is shown checked
    private val colorEffectData = MediatorLiveData<List<CheckableArEffect>>().apply {
        var tempList: List<CheckableArEffect>? = null
        var tempColorName: String? = null
        addSource(restoredColorEffectData) { event ->
            event.consume()?.let {
                // The restored name is kept so it can be applied when the LUT list arrives later.
                // consume() ensures one event is applied at most once.
                tempColorName = it
                tempList?.let { list ->
                    postValue(setRestoredEffect(list, it))
                }
            }
        }
        addSource(arEffectHandler.checkableLutsData) { list ->
            tempList = list
            // The list is posted unchanged until a restored name is known.
            tempColorName?.let {
                postValue(setRestoredEffect(list, it))
            } ?: postValue(list)
        }
    }

    private val effectsData = MediatorLiveData<EffectsData>()

    private val textFontsData = MutableLiveData<List<TextOnVideoTypeface>>()

    private val playState = MutableLiveData<PlayState>()

    private val effectHistoryData =
        MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(emptySet())

    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()

    private val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    private val transformationMatrix = Matrix()

    // Starts as the normal LUT effect rather than null.
    private var lastColorEffect: ArEffect? = arEffectHandler.getNormalLutEffect()

    private val durationHelper = DurationHelper()

    private val _screenViewportData = MutableLiveData<GlViewport>()

    internal val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()

    private val isAudioPlayerPlaying = MutableLiveData(false)

    private var objectEffectAreaSize = Size(0, 0)

    private val thumbsMessageHandler = VideoThumbsMessageHandler(this)

    override val thumbsMetaData =
        MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()
    override var thumbnailsStartIndices = mapOf<ParcelUuid, Int>()

    // A replay of one gives late collectors the latest bitmaps. DROP_OLDEST means emit never
    // suspends, so older lists are discarded when collectors lag.
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // StateFlow ignores a value equal to the current one, so repeated identical player states
    // trigger the collector once.
    private val playerState = MutableStateFlow(PlayerState.IDLE)

    private val _trackDownloadErrorEvent = MutableLiveData<Event<String>>()

    private val _adjustTrackData = MutableLiveData<TrackData>()

    private val _adjustTrackDurations = MutableLiveData<List<Long>>()

    // The first consumption yields false.
    private val needToScrollRecommendedSoundToStart = Event(false)

    private val videoPlayerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            // StateFlow values can be set from any thread.
            playerState.value = state
        }

        // postValue is used because player callbacks may arrive off the main thread.
        override fun onVideoPositionChanged(position: Int) {
            editorPositionUpdateData.postValue(position)
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            Log.e("EditorViewModel", "Playback error: $error")
            playerExceptionData.postValue(Event(error))
        }
    }
    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            lastActivatedMaskEffect = path
            // The path is recorded even when no effect is being applied, so a later done callback
            // can still be matched against it. Playback is paused only while an effect is being
            // applied.
            if (editorApplyingEffect.value == null) {
                return
            }

            videoPlayer?.pause()

            // Only one timeout may run at a time. A new activation replaces the previous timer,
            // and if activation never completes, waiting ends after
            // MAX_AWAITING_TIME_FOR_APPLY_EFFECT.
            effectWaitActivationJob?.cancel()
            effectWaitActivationJob = viewModelScope.launch(EmptyCoroutineContext) {
                _waitingState.value = WaitingState.EffectActivation
                delay(ArCloudDefaultValues.MAX_AWAITING_TIME_FOR_APPLY_EFFECT)
                excludeWaitingMaskActivation()
            }
        }

        override fun onEffectInitialActivationDone(path: String) {
            // Activation finished in time, so the pending timeout must not fire.
            effectWaitActivationJob?.cancel()

            _waitingState.value = WaitingState.EffectActivated
            // Resume only if the finished effect is the last one that started activating, so an
            // earlier effect finishing late does not restart playback while a newer one is still
            // loading.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }
    // Effects are applied only to a prepared player. Calls made before that are dropped, not
    // queued.
    private val onEffectsChangedCallback = fun(effects: Effects) {
        videoPlayer?.let { player ->
            if (player.isPrepared) {

                player.setEffects(effects)

                // While effects are being restored, the applied-state summary is not posted, so
                // the UI does not react to intermediate restore steps.
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColorEffect = effectsRepository.containsColorEffect(),
                            containsVisualEffect = effectsRepository.containsVisualEffect(),
                            containsTimeEffect = effectsRepository.containsTimeEffect(),
                            containsMusicEffect = appliedMusicEffects.isNotEmpty()
                                    || effectsRepository.videoVolumeHasChanged(),
                            containsTextEffect = effectsRepository.containsTextEffect(),
                            containsStickerEffect = effectsRepository.containsStickerEffect(),
                            containsInteractionEffect = containsInteractionEffect(),
                            containsMaskEffect = effectsRepository.containsMaskEffect(),
                            containsBlurEffect = effectsRepository.containsBlurEffect(),
                            containsCaptionsEffect = effectsRepository.containsCaptionsEffect()
                                    && !containsAutoCutEffects(),
                            containsAutoCutEffects = containsAutoCutEffects(),
                            isCanApplyAutoCutCaptions = canShowCaptions
                        )
                    )
                }
            }
        }
    }
    // Only the first music effect names the track. An auto cut track shows as "title - artist",
    // for example "Song - Band"; otherwise the name is cleared.
    private val onMusicEffectsChangedCallback = fun(musicEffects: List<MusicEffect>) {
        musicEffects
            .firstOrNull()
            ?.let { effect ->
                if (effect is EditorMusicEffect) {
                    if (containsAutoCutEffects()) {
                        val autoCutArtistAndTitle =
                            "${effect.sourceTitle} - ${effect.sourceArtist}"
                        _autoCutTrackName.postValue(autoCutArtistAndTitle)
                    } else {
                        _autoCutTrackName.postValue(null)
                    }
                }
            }
        // An empty list always clears the auto cut track name.
        if (musicEffects.isEmpty()) {
            _autoCutTrackName.postValue(null)
        }
        // Music is forwarded to the player only once it is prepared.
        videoPlayer?.let { player ->
            if (player.isPrepared) {
                setMusicEffect(musicEffects)
            }
        }
    }
    private val maskEffectsDeserialization = object : MutableLiveData<Boolean>() {}.apply {
        nonNull().observeOnce { }
    }
    private val _nextActionData = MutableLiveData<Int>()
    private val _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    private val mutableAutoCutMusicResult = MutableStateFlow<List<MusicEffect>>(emptyList())

    private val _waveBlocks = MutableLiveData<List<Float>?>()

    private val handledDownloadingState =
        MutableStateFlow<DownloadState>(DownloadState.Started)

    init {
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            // The collector runs on the main dispatcher, so the when-branches below run on the
            // main thread.
            playerState.collect { state ->
                when (state) {
                    PlayerState.STARTED,
                    PlayerState.LOADING -> {
                        // Recommended sound controls are enabled while loading and disabled once
                        // playback starts.
                        _isRecommendedSoundControlsEnable.postValue(state != PlayerState.STARTED)
                        // With no auto cut state yet, the rest is skipped, though the controls
                        // flag above has already been posted.
                        with(_autoCutMusicState.value ?: return@collect) {
                            when (state) {
                                PlayerState.LOADING -> AutoCutMusicState.Loading
                                // The STARTED branch posts its own state with a scroll event and
                                // returns early, so the generic post below runs only for the other
                                // states.
                                PlayerState.STARTED -> {
                                    _autoCutMusicState.postValue(
                                        checkAutoCutMusicState(
                                            isContainAutoCutTrackChanges = isContainAutoCutTrackChanges,
                                            isAutoCutEffectsAddedInDraft = isAutoCutEffectsAddedInDraft,
                                            musicEffects = mutableAutoCutMusicResult.value
                                        ).let { finalState ->
                                            AutoCutMusicStateWithScroll(
                                                finalState,
                                                Event(true)
                                            )
                                        }
                                    )

                                    // Preview audio starts from the first music effect's range
                                    // start, or 0 without one. It starts only while the video is
                                    // not playing, to avoid two audio sources at once.
                                    if (effectsRepository.containsAutoCutEffects() && isPlaying.not()) {
                                        audioPlayer.start(
                                            (effectsRepository.getMusicEffects().firstOrNull()
                                                    as? EditorMusicEffect)?.range?.start ?: 0,
                                            0
                                        )
                                    }
                                    return@collect
                                }
                                else -> AutoCutMusicState.Idle
                            }.let {
                                _autoCutMusicState.postValue(
                                    AutoCutMusicStateWithScroll(it)
                                )
                            }
                        }
                    }
                    // When the video ends, the preview stops as well.
                    PlayerState.COMPLETED -> audioPlayer.pause(
                        shouldFinishListeningPosition = true
                    )
                    else -> Unit
                }
            }
        }
        viewModelScope.launch {
            autoCutMusicHelper
                .autoCutMusicResult
                .collect { autoCutMusicResult ->
                    when (autoCutMusicResult) {
                        is AutoCutMusicResult.Data -> {
                            // New auto cut results also mark the download as finished. Any result
                            // other than data or a download state clears the list.
                            mutableAutoCutMusicResult.update { autoCutMusicResult.musicEffectList }
                            handledDownloadingState.update { DownloadState.Finished }
                        }
                        is AutoCutMusicResult.DownloadingState ->
                            handledDownloadingState.update { autoCutMusicResult.state }
                        else -> mutableAutoCutMusicResult.update { emptyList() }
                    }
                }
        }
        viewModelScope.launch {
            autoCutMusicStateFlow()
                .collect {
                    // Only presented states carry a music effect to act on; other states are
                    // ignored.
                    if (it !is AutoCutMusicState.Presented) return@collect

                    val musicEffect = it.musicEffect
                    when (it) {
                        is AutoCutMusicState.Presented.Inited -> {
                            // Looping is limited to the effect's range. For example, a range of
                            // 5000..15000 repeats that 10-second span.
                            audioPlayer.setLooping(allIntervals = listOf(musicEffect.range))
                            audioPlayer.pause(shouldFinishListeningPosition = true)

                            val isVideoLessMusic =
                                checkIfMusicOrVideoLonger(musicEffect.range) == MusicVideo.VIDEO_LONGER
                            // When the video is longer than the music, the track restarts from its
                            // beginning.
                            if (isVideoLessMusic) {
                                audioPlayer.seek(0)
                            }
                            delay(200)
                            // Preview starts after the delay, and only if the video is not playing
                            // by then.
                            if (isPlaying.not()) {
                                audioPlayer.start(0, 0)
                            }
                        }
                        is AutoCutMusicState.Presented.Added -> {
                            val changedVolume =
                                audioPlayer.getVolume(deviceVolumeLevel = false)
                            // The volume is changed only when it differs from the current player
                            // volume.
                            if (changedVolume != musicEffect.volume) {
                                audioPlayer.setVolume(
                                    newVolume = musicEffect.volume
                                )
                            }
                        }
                        is AutoCutMusicState.Presented.Loading -> {
                            audioPlayer.pause(shouldFinishListeningPosition = true)
                        }
                        is AutoCutMusicState.Deleting -> {
                            audioPlayer.pause(shouldFinishListeningPosition = true)
                        }
                        else -> error("Not supported state: $it")
                    }
                }
        }
        // Assigning value instead of posting requires this listener to run on the main thread,
        // because LiveData.setValue throws elsewhere.
        audioPlayer.setPositionUpdateListener { position ->
            _trackCurrentPosition.value = position
        }
    }
}
