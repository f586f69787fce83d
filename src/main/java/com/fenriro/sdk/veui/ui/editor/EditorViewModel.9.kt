package com.fenriro.sdk.veui.ui.editor

import android.os.ParcelUuid
import android.util.Log
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Drives the editor screen: player setup, thumbnails, effects state and the next-step draft/export
 * flow. Thumbnail metadata arrives through VideoThumbsMessageConsumer.
 */
internal class EditorViewModel : EditorBaseViewModel(),
    VideoThumbsMessageConsumer {
    companion object {
        private const val TAG = "EditorViewModel"
    }

    /**
     * Emitted by onNext when the ranges do not have enough space for export.
     */
    object NotEnoughSpaceEvent

    /**
     * Maps each range's uuid to the index of its first thumbnail. It is null until the first
     * metadata arrives.
     */
    private var thumbnailsStartIndices: Map<ParcelUuid, Int>? = null
    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null

    internal var videoPlayer: VideoPlayer? = null

    // recommended sound related data
    internal var isMusicLibraryOpened = false
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    /**
     * Start offset restored into appliedRecommendedSound when an auto-cut sound adjustment is
     * discarded.
     */
    private var previousStartPosition: Long = 0

    internal lateinit var effectsRepository: EffectsRepository
    internal lateinit var arEffectHandler: EditorAREffectHandler
    internal lateinit var sessionProvider: EditorSessionProvider

    private lateinit var playerScaleType: PlayerScaleType
    private lateinit var videoPlayerProvider: VideoPlayerProvider

    private lateinit var draftConfig: DraftConfig
    private lateinit var currentVideoRecordRanges: List<VideoRecordRange>
    private var isPipApplied: Boolean = false
    internal var effectsSerializationEnabled = false
    /**
     * While set, onDetach does not publish AppliedEffectsState.
     */
    internal lateinit var isEffectRestorationInProgress: AtomicBoolean

    lateinit var appliedEffectsStateData: MutableLiveData<AppliedEffectsState>
    private lateinit var editorTotalDurationData: MutableLiveData<Int>
    private lateinit var playerExceptionData: MutableLiveData<Event<PlaybackError>>
    private lateinit var playState: MutableLiveData<PlayState>
    private lateinit var actionEventData: MutableLiveData<Event<NotEnoughSpaceEvent>>
    private lateinit var durationHelper: DurationHelper
    private lateinit var isAudioPlayerPlaying: MutableLiveData<Boolean>

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    private lateinit var thumbCollectorsCache: ThumbCollectorsCache
    private lateinit var thumbsMetaData: MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>
    private lateinit var thumbsMessageHandler: VideoThumbsMessageHandler

    private lateinit var videoPlayerCallback: VideoPlayerCallback

    private lateinit var maskEffectsListener: MaskEffectsListener
    internal lateinit var _isRecommendedSoundControlsEnable: MutableLiveData<Boolean>
    private lateinit var onEffectsChangedCallback: (Effects) -> Unit
    private lateinit var onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit
    private lateinit var _nextActionData: MutableLiveData<Event<EditorNextAction>>

    fun isDraftSaving() = waitingState.value == WaitingState.DraftSaving
    fun isEffectsLoading() = waitingState.value == WaitingState.EffectsLoading
    fun isDraftsMode() = sessionProvider.currentSession.isDraftsMode().value
    fun isRecommendedSoundControlsEnable(): LiveData<Boolean> = _isRecommendedSoundControlsEnable



    fun loadTextFonts() {
        viewModelScope.launch {
            loadTextFontsCoroutine(this@EditorViewModel)
        }
    }

    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        // Any running collection is stopped first, so thumbnails from an earlier request cannot
        // mix with this one.
        stopVideoThumbsThread()

        // This is the duration from the ranges last given to durationHelper in onOpen, not one
        // computed from videoRanges.
        val totalDuration = durationHelper.totalDuration
        val thumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.numPerScreen,
            totalDuration
        )
        val videoParams = videoRanges.map {
            ThumbRequestParams.ThumbVideoRequestParams(
                mediaId = it.mediaId,
                videoFile = it.sourceUri,
                playbackRange = LongRange(it.playFromMs, it.playToMs),
                rotationDegree = it.rotation,
            )
        }

        val requestParams = ThumbRequestParams(thumbsConfig, videoParams)
        // The cache may return no handler. In that case no request is sent and no thumbnails
        // arrive.
        val handler = thumbCollectorsCache.getCollectorHandler(TAG, thumbsMessageHandler)
        thumbsCollectorHandler = handler
        handler?.sendRequestParams(requestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    fun pauseVideo() {
        videoPlayer?.pause()
        // The state changes even when no player exists yet.
        playState.value = PlayState.PAUSED
    }

    fun playVideo() {
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied
        Log.d(TAG, "Open editor : $videoRanges")
        effectsRepository.prepare()
        prepareInitialCaptions(videoRanges)

        // The instance is kept even when it is not prepared. Callbacks are registered only when it
        // is.
        val videoPlayer = videoPlayerProvider.getInstance(preferredVideoSize).also { videoPlayer = it }
        if (videoPlayer.isPrepared()) {
            // The synced ranges feed the player and the duration, while currentVideoRecordRanges
            // keeps the ranges as passed in.
            val videoRanges = syncVideoRangesAndVolume(videoRanges)

            videoPlayer.enableObjectEffects(false)
            videoPlayer.setScaleType(playerScaleType)
            videoPlayer.callback = videoPlayerCallback
            videoPlayer.setSurfaceHolder(surfaceHolder)
            // Playback always restarts from position 0 on open.
            videoPlayer.setVideoRanges(videoRanges, 0)
            videoPlayer.setEffects(effectsRepository.effects)
            videoPlayer.setMusicEffects(effectsRepository.musicEffects.toList())
            videoPlayer.setMaskEffectsListener(maskEffectsListener)

            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)

            durationHelper.setVideoRanges(videoRanges)
            val totalDuration = videoRanges.calculateDuration()
            editorTotalDurationData.value = totalDuration.toInt()
        } else {
            playerExceptionData.value = Event(PlaybackError.Init)
        }
    }

    fun onReOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // Unlike onOpen, ranges are not synced and the duration helper, total duration and PiP
        // flag are left as they were.
        val videoPlayer = videoPlayerProvider.getInstance(preferredVideoSize).also { videoPlayer = it }
        if (videoPlayer.isPrepared()) {
            videoPlayer.enableObjectEffects(false)
            videoPlayer.setScaleType(playerScaleType)
            videoPlayer.callback = videoPlayerCallback
            videoPlayer.setSurfaceHolder(surfaceHolder)
            videoPlayer.setVideoRanges(videoRanges, 0)
            videoPlayer.setEffects(effectsRepository.effects)
            videoPlayer.setMusicEffects(effectsRepository.musicEffects.toList())
            videoPlayer.setMaskEffectsListener(maskEffectsListener)

            effectsRepository.addEffectsCallback(onEffectsChangedCallback)
            effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
        } else {
            playerExceptionData.value = Event(PlaybackError.Init)
        }
    }

    fun onDetach() {
        // Music effects are cleared before the state is built. containsMusic therefore depends on
        // appliedMusicEffects and the video volume, not on the repository's music list.
        effectsRepository.setMusicEffects(emptyList())
        if (!isEffectRestorationInProgress.get()) {
            // Nothing is published while effects are being restored. postValue delivers the state
            // later on the main thread.
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColorEffect = effectsRepository.containsColorEffect(),
                    containsTimeEffect = effectsRepository.containsTimeEffect(),
                    containsVisualEffect = effectsRepository.containsVisualEffect(),
                    containsMaskEffect = effectsRepository.containsMaskEffect(),
                    containsMusic = (appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteractionEffect = containsInteractionEffect(),
                    containsBlurEffect = effectsRepository.containsBlurEffect(),
                    containsCaption = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffect = containsAutoCutEffects(),
                    canShowCaptions = canShowCaptions,
                )
            )
        }
        destroyCaptions()
    }

    fun onBack() {
        // This does not cancel the job. It only drops the reference when the job finishes, or at
        // once if it already has.
        clearDataJob?.invokeOnCompletion {
            clearDataJob = null
        }
        closeDraftJob?.invokeOnCompletion {
            closeDraftJob = null
        }

        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // The AR handler is released before the base class clears, and thumbnail collection is
        // stopped last.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    fun onNext(
        videoRanges: VideoRangeList,
        exportAfterDraftSaving: Boolean,
        onActionNext: (exportStarted: Boolean, draft: Draft?) -> Unit
    ) {
        // The space check runs before any dialog or serialization, so a failing check leaves
        // drafts and effects untouched.
        if (!videoRanges.hasEnoughSpaceForExport()) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        // Effects are serialized before the ranges are synced with them, and export starts only
        // after that. The caller hears (false, null) first because no draft is involved.
        val actionNextNoDraft: (Boolean) -> Unit = { forcePause ->
            serializeAllEffects {
                val videoRanges = videoRanges.syncWithEffects()
                onActionNext(false, null)
                doExport(
                    videoRanges, forcePause,
                    resultListener = createResultListener(videoRanges),
                )
            }

            Unit
        }
        // With exportAfterSaving false the draft is only saved. The waiting state returns to Idle
        // and the saved draft goes to the caller instead of an export.
        val actionNextUpdateDraft: (Boolean) -> Unit = { exportAfterSaving ->
            serializeAllEffects {
                val videoRanges = videoRanges.syncWithEffects()
                updateDraft(videoRanges, shouldUpdateCurrentDraft(), updateEffects = true) {
                    if (exportAfterSaving) {
                        doActionNext(videoRanges, onActionNext, notCurrentTab = true, forcePause = false)
                    } else {
                        changeWaitingState(WaitingState.Idle)
                        onActionNext(false, it)
                    }
                }
            }

            Unit
        }
        // When a draft may be saved, the dialog "yes" on ENABLED_ASK_TO_SAVE saves and then
        // exports. On ENABLED_ASK_IF_SAVE_NOT_EXPORT it only saves. "No" exports without a draft.
        if (exportAfterDraftSaving) {
            when (val config = draftConfig) {
                DraftConfig.ENABLED_ASK_TO_SAVE,
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT -> {
                    val alertType = if (shouldUpdateCurrentDraft()) DraftAlertType.UPDATE else DraftAlertType.SAVE
                    _nextActionData.value =
                        Event(
                            EditorNextAction.ShowDialog(
                                alertType = alertType,
                                onYesAction = {
                                    actionNextUpdateDraft(config == DraftConfig.ENABLED_ASK_TO_SAVE)
                                },
                                onNoAction = {
                                    actionNextNoDraft(true)
                                }
                            )
                        )
                }

                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext {
                            actionNextUpdateDraft(true)
                        }
                    )
                }

                DraftConfig.DISABLED -> {
                    _nextActionData.value = Event(EditorNextAction.DoActionNext { actionNextNoDraft(true) })
                }
            }
        } else {
            // This path never saves a draft, and export runs without forcing a pause.
            _nextActionData.value = Event(EditorNextAction.DoActionNext { actionNextNoDraft(false) })
        }
    }

    fun onMusicLibraryOpened() {
        isMusicLibraryOpened = true
        pauseVideoAndAudio()
    }

    fun onMusicLibraryClosed() {
        isMusicLibraryOpened = false
        restorePlayback(false)
    }

    fun onAutoCutAdjustSoundSave() {
        // Recalculation is skipped while the audio player is already playing.
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }

    fun onAutoCutAdjustSoundDiscard() {
        // If no recommended sound is applied, this stays null and only the recalculation runs.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            audioOverlayStartPositionMs = previousStartPosition
        )
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    fun onStart(isFirstStart: Boolean, needRestoreEffects: Boolean) {
        Log.d(TAG, "onStart, needRestoreEffects = $needRestoreEffects")
        // Set before the coroutine is launched, so serialization is already enabled when
        // onStartCoroutine runs.
        effectsSerializationEnabled = true
        viewModelScope.launch {
            onStartCoroutine(this@EditorViewModel, needRestoreEffects, isFirstStart)
        }
    }

    fun onStop() {
        pauseVideoAndAudio()
    }

    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Calculate starting positions of collected thumbnails first.
        // Cumulative sum of thumbs per each video range, starting from the first one to the last-1,
        // zero for the first element.
        val thumbnailsStartIndex = listOf(0) + result.videoRangesThumbsMeta.drop(1)
            .map { it.thumbsCount }.runningReduce { acc, it -> acc + it }
        // Both lists have one entry per range, so every uuid gets an index. With no ranges the
        // lone 0 has no uuid to pair with, and the map comes out empty.
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }
            .zip(thumbnailsStartIndex).toMap()

        // The indices are updated before the meta is published, so anything reading them while
        // observers run sees values matching this result.
        thumbsMetaData.value = result
    }
}
