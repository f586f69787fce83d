package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Editor screen state, published through LiveData and a StateFlow. The effect callbacks held here
 * are removed from effectsRepository in releaseResources.
 */
class EditorViewModel(
    private val editorConfig: EditorConfig,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val effectsRepository: EffectsRepository,
    private val durationFormatter: DurationFormatter,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    private val sessionHelper: EditorSessionHelper,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val arEffectHandler: EditorAREffectHandler,
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * Emitted when sessionHelper.saveGif returns null for a sticker; no effect is added in that
     * case.
     */
    object NotEnoughSpaceEvent

    private var actionEffectsHelper: ActionEffectsHelper? = null

    private var appliedRecommendedSound: EditorMusicEffect? = null

    /**
     * LUT effect applying job
     */
    private var putLutJob: Job? = null

    private var startOriginalVideoVolume = 0F

    private var videoPlayer: VideoPlayer? = null

    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()

    /**
     * While true, the add and remove methods here skip posting appliedEffectsStateData.
     */
    private val isEffectRestorationInProgress = AtomicBoolean(false)

    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val editorPositionUpdateData = MutableLiveData<Int>()

    private val editorApplyingEffect = MutableLiveData<UUID?>()

    private val editorTotalDurationData = MutableLiveData<Int>()

    private val playState = MutableLiveData<PlayState>()

    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    private val transformationMatrix = Matrix()

    private var lastColorEffect: ArEffect? = null

    private val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()

    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    private val onEffectsChangedCallback: (Effects) -> Unit

    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit

    private val _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    /**
     * Tab codes not listed here do nothing.
     */
    fun prepareEditorEffects(sessionTab: Int) {
        when (sessionTab) {
            1000 -> {
                lastColorEffect = arEffectHandler.getLastLutEffect()
                // Entering tab 1000 clears the action helper and starts the effect history as an
                // empty stack.
                actionEffectsHelper = null
                effectHistoryData.value = Stack()
            }

            1001, 2001, 2002 -> {
                // Each of these tabs restores the earlier effects of its own effect type
                val effectType = when (sessionTab) {
                    1001 -> 4
                    2001 -> 1
                    else -> 3
                }
                // Effects are loaded before checking, so the check sees the restored ones, and
                // then the player rewinds.
                loadPreviousEffects(sessionTab, effectType)
                checkForAppliedEffectsOfType(effectType)
                rewindPlayer()
            }

            2005 -> {
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                // Read when the tab opens, before playback restarts or volume changes in this tab.
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                appliedRecommendedSound =
                    effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                // Clears the music tracks only when a player exists; without one the call is
                // skipped.
                if (videoPlayer != null) {
                    setMusicEffect(emptyList())
                }
                // Runs asynchronously; playback below starts without waiting for the tracks to
                // load.
                viewModelScope.launch {
                    autoCutMusicHelper.loadMusicTracks()
                }
                playRecommendedSoundFromCurrentPosition()
            }

            2006 -> {
                requestRecommendedSoundsVolume()
            }
        }
    }

    /**
     * Returns false when the total duration is unknown or the position has reached it. A missing
     * position counts as 0. For example, total 10000 at position 10000 gives false.
     */
    fun prepareStartEffect(): Boolean {
        val totalDuration = editorTotalDurationData.value ?: return false
        var isNeedShow: Boolean
        if (totalDuration > (editorPositionUpdateData.value ?: 0)) {
            playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
            isNeedShow = true
        } else {
            isNeedShow = false
        }
        return isNeedShow
    }

    // Single effect

    fun putFullRangedTextEffect(
        bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        val uuid = ParcelUuid(UUID.randomUUID())
        val startTime: Long = 0
        // An unknown total duration gives 0, so the effect spans 0 to 0 ms.
        val endTime = (editorTotalDurationData.value ?: 0).toLong()
        val priority = 0
        effectsRepository.addEffect(
            putTextEffect(
                uuid,
                bitmap,
                appearanceParams,
                coordinatesParams,
                startTime,
                endTime,
                priority,
                System.currentTimeMillis()
            )
        )
    }

    fun putFullRangedInteractionEffect(
        scale: Float,
        rotation: Float,
        bitmap: Bitmap,
        params: InteractionParams
    ) {

        val screenSize = preferredVideoSize
        // Centred placement is computed against preferredVideoSize.
        val coordinatesParams = getCenterEffectCoordinatesParams(
            scale,
            rotation,
            bitmap.width,
            bitmap.height,
            screenSize
        )

        val mat = RectParams()

        // This effect is only put in objectsEffectsData, not in effectsRepository.
        val editedEffect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startTimeMs = 0,
            endTimeMs = editorTotalDurationData.value?.toLong() ?: 0L,
            screenIndex = 0,
            adjustment = coordinatesParams,
            params = params,
            previewBitmap = bitmap
        )
        mat.setCoordinates(
            scale,
            rotation,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        // modify state
        val newState = objectsEffectsData.value
            ?.plus(editedEffect)
            ?: setOf(editedEffect)
        objectsEffectsData.value = newState

        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    effectsRepository.containsColorEffect(),
                    effectsRepository.containsTimeEffect(),
                    effectsRepository.containsVisualEffect(),
                    effectsRepository.containsMaskEffect(),
                    appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    effectsRepository.containsTextEffect(),
                    effectsRepository.containsStickerEffect(),
                    containsInteractionEffect(),
                    effectsRepository.containsBlurEffect(),
                    effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffects(),
                    canShowCaptions
                )
            )
        }
    }

    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {

        // Works on a copy so the current LiveData value is not changed before the new set is
        // assigned.
        val newState = objectsEffectsData.value
            ?.toMutableSet()
            ?: mutableSetOf()

        val screenSize = preferredVideoSize
        val coordinatesParams = getCenterEffectCoordinatesParams(
            0F,
            0F,
            params.width,
            params.height,
            screenSize
        )

        val mat = RectParams()

        val id = ParcelUuid(UUID.randomUUID())
        // The file is named after the effect id. A null path means saving failed; the event is
        // sent and nothing is added.
        val videoEffectPath = sessionHelper.saveGif(
            id.toString(),
            params.stickerBuffer
        )

        if (videoEffectPath == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        val effectId = id.uuid
        val gifEffect = VideoEffectsHelper.createGifEffect(effectId, videoEffectPath, mat)
        val startTime = 0L
        val endTime = editorTotalDurationData.value?.toLong() ?: 0L
        val screenIndex = 0

        val editedEffect = ObjectEffect.StickerEffect(
            uuid = id,
            startTimeMs = startTime,
            endTimeMs = endTime,
            screenIndex = screenIndex,
            adjustment = coordinatesParams,
            createdAt = System.currentTimeMillis(),
            videoEffectPath = videoEffectPath,
            isApplied = false,
            title = params.title,
            hiResStickerUrl = params.hiResUrl
        )
        mat.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        with(newState) {
            add(editedEffect)
        }

        // The GIF goes to the repository before objectsEffectsData is updated and before the
        // hi-res load starts.
        effectsRepository.addEffect(
            VisualTimedEffect(gifEffect)
        )
        objectsEffectsData.value = newState

        loadHiResGif(id, videoEffectPath, params.hiResUrl)
    }

    fun putLutEffect(effect: ArEffect) {
        // Cancels a running LUT job so an older effect cannot finish after a newer one.
        if (putLutJob != null && putLutJob!!.isActive) putLutJob?.cancel()

        // An empty uri means the LUT is removed instead of applied.
        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else {
            putLutJob = viewModelScope.launch(EmptyCoroutineContext) {
                putLutEffectCoroutine(lutEffect = effect)
            }
        }
    }

    fun recommendedSoundAdjustingPositionChange(startTime: Long) {
        // When no recommended sound is applied this stays null, but the labels still update and
        // playback still pauses.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startPositionMs = startTime
        )
        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(startTime),
            totalDurationFormatted
        )
        pauseVideoAndAudio()
    }

    /**
     * Callbacks and the thumbs thread are stopped before the player is released. The field is then
     * nulled, so later player calls through ?. do nothing.
     */
    fun releaseResources(surfaceHolder: SurfaceHolder) {
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.run {
            videoPlayerProvider.releaseInstance(this)
        }
        videoPlayer = null
    }

    fun removeAppliedEffect(effectId: UUID) {
        // Only the effect currently being applied is removed; any other id is ignored.
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            editorApplyingEffect.postValue(null)
        }
    }

    fun removeLutEffect() {
        // The colour-effect reset and the state post happen only when removeLut reports that a LUT
        // was removed.
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        effectsRepository.containsColorEffect(),
                        effectsRepository.containsTimeEffect(),
                        effectsRepository.containsVisualEffect(),
                        effectsRepository.containsMaskEffect(),
                        appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        effectsRepository.containsTextEffect(),
                        effectsRepository.containsStickerEffect(),
                        containsInteractionEffect(),
                        effectsRepository.containsBlurEffect(),
                        effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutEffects(),
                        canShowCaptions
                    )
                )
            }
        }
    }

    /**
     * Interaction effects live only in objectsEffectsData, so for them only the applied-state is
     * posted. Other effects are also removed from the repository, and their file is deleted when
     * removeFile is true.
     */
    fun removeObjectEffect(effect: ObjectEffect, removeFile: Boolean) {
        val newState = objectsEffectsData.value
            ?.toMutableSet()
            ?: mutableSetOf()

        // The stored effect is looked up by uuid, so the instance passed in may differ from the
        // one in the set. The method returns early if none is found.
        newState.remove(
            findObjectEffectByUuid(effect.uuid) ?: return
        )

        objectsEffectsData.value = newState

        if (effect is ObjectEffect.InteractionEffect) {
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        effectsRepository.containsColorEffect(),
                        effectsRepository.containsTimeEffect(),
                        effectsRepository.containsVisualEffect(),
                        effectsRepository.containsMaskEffect(),
                        appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        effectsRepository.containsTextEffect(),
                        effectsRepository.containsStickerEffect(),
                        containsInteractionEffect(),
                        effectsRepository.containsBlurEffect(),
                        effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutEffects(),
                        canShowCaptions
                    )
                )
            }
        } else {
            effectsRepository.removeEffect(effect.uuid.uuid)

            if (removeFile) {
                deleteEffectFile(effect)
            }
        }
    }

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData> {
        val arguments = ProvideTrackContract.createBundle(
            allowedType = TrackType.ALL,
            assetsFolderPath = null,
            minTrackDurationMs = editorConfig.minTotalVideoDurationMs,
            videoDurationMs = editorTotalDurationData.value?.toLong() ?: 0L
        )

        return musicTrackProvider.requestContent(context, arguments)
    }

    fun resetWaitingState() {
        this._waitingState.value = WaitingState.Idle
    }

    fun restartVideo() {
        // Seeks to the start before playing, so playback always begins at 0.
        videoPlayer?.seekTo(0)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
    }

    fun restoreRecommendedSoundsVolume() {
        // Does nothing until volume params have been received. Music volume is set only when
        // additionalAvailable is true.
        _recommendedSoundsVolume.value?.run {
            setOriginalVideoVolume(originalVolume.asSystemAudioVolume())
            if (additionalAvailable) {
                setMusicTracksVolume(additionalVolume.asSystemAudioVolume())
            }
        }
    }
}
