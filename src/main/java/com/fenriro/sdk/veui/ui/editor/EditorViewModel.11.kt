package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.util.Size
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import gq.w_2
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class EditorViewModel(
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val effectsRepository: EffectsRepository,
    private val audioPlayer: AudioPlayer,
    private val trackDataValidator: TrackDataValidator,
    private val durationHelper: DurationHelper,
    private val playerState: w_2<PlayerState>
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private var actionEffectsHelper: ActionEffectsHelper? = null
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var applyingEffectToStop: UUID? = null
    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null
    private var previousStartPosition: Long = 0L
    private var videoPlayer: VideoPlayer? = null

    private val editorPositionUpdateData = MutableLiveData<Int>()
    private val editorApplyingEffect = MutableLiveData<UUID>()
    private val editorTotalDurationData = MutableLiveData<Int>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val playState = MutableLiveData<PlayState>()
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    private val transformationMatrix = Matrix()

    lateinit var lastColorEffect: ArEffect

    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()

    lateinit var objectEffectAreaSize: Size

    @MainThread
    fun saveEffects() {
        serializeAllEffects()
    }

    fun setAdjustStartPosition() {
        playRecommendedSoundFromCurrentPosition()
    }

    fun saveRecommendedSound() {
        viewModelScope.launch {
            audioPlayer.stopRecommendedSound()
        }
        pauseAudio()

        // The recommended sound is kept as the music effect only if the audio player was flagged
        // as playing. Otherwise the auto-cut track is deleted.
        if (isAudioPlayerPlaying.value == true) {
            appliedRecommendedSound?.let { sound ->
                effectsRepository.setMusicEffects(listOf(sound))
            }
        } else {
            deleteCurrentAutoCutTrack()
        }
        appliedRecommendedSound = null
        cancelCollectionOfDownloadingState()
    }

    @MainThread
    fun togglePlay() {
        // Any state other than PAUSE, including USER_TRACKING_TIMELINE and no value, pauses.
        when (playState.value) {
            PlayState.PAUSE -> playVideo()
            else -> pauseVideo()
        }
    }

    @MainThread
    fun rewindPlayer() {
        // Seek to the start first, then leave the player paused there.
        videoPlayer?.seekTo(0)
        pauseVideo()
    }

    /**
     * Creates new [ObjectEffect] with updated coordinates and dimensions
     * and replaces the current one in repository.
     *
     * @param effect - current effect that will be updated
     * @param coordinatesParams - new coordinates and dimensions which should be applied to [effect]
     * @param commitToRepository - `true` if the updated effect should be serialized
     * and published to [objectsEffectsData].
     */
    fun updateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        commitToRepository: Boolean
    ) {
        // Return if the effect is not in the repository or its drawable is not visual.
        val updatedObject = effectsRepository.objectEffects()
            .findEffectByUuid(effect.uuid.uuid)
            ?.drawable as? VisualEffectDrawable
            ?: return

        val renderParams = updatedObject.renderParamsProvider as? RectParams

        // The published set is copied, so observers see no change until it is committed.
        val currentEffects = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()

        // Without RectParams the drawable's coordinates stay as they are, but the effect copy
        // still takes the new params.
        if (renderParams != null) {
            renderParams.setCoordinates(
                coordinatesParams.x,
                coordinatesParams.y,
                coordinatesParams.width,
                coordinatesParams.height,
                coordinatesParams.scale,
                coordinatesParams.rotation,
                transformationMatrix
            )
        }

        val newEffect =
            when (effect) {
                is ObjectEffect.TextEffect ->
                    effect.copy(
                        params = coordinatesParams,
                        effectLastModified = System.currentTimeMillis()
                    )

                is ObjectEffect.StickerEffect ->
                    effect.copy(
                        params = coordinatesParams,
                        effectLastModified = System.currentTimeMillis()
                    )

                is ObjectEffect.InteractionEffect ->
                    effect.copy(
                        params = coordinatesParams,
                        effectLastModified = System.currentTimeMillis()
                    )

                is ObjectEffect.BlurEffect -> {
                    effect
                        .copy(
                            params = coordinatesParams,
                            effectLastModified = System.currentTimeMillis()
                        )
                        .apply {
                            // The mask bitmap is rebuilt from the updated copy.
                            updateMaskBitmap(this)
                        }
                }
            }

        currentEffects.replace(newEffect)

        // A blur effect is updated in place. Other kinds are removed and re-added as a new timed
        // effect with the same start and duration, cut to Int.
        if (newEffect is ObjectEffect.BlurEffect) {
            updateInRepository(newEffect)
        } else {
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    updatedObject,
                    newEffect.startOnTimelineMs.toInt(),
                    newEffect.effectDurationMs.toInt()
                )
            )
        }

        // Without a commit, only the repository changes. Nothing is serialized or published.
        if (commitToRepository) {
            serializeEffect(newEffect)
            objectsEffectsData.value = currentEffects
        }
    }

    @MainThread
    fun userSeeksTo(timeMs: Int) {
        videoPlayer?.seekTo(timeMs)
        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    @MainThread
    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    @MainThread
    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    @MainThread
    fun startApplyingEffect(drawable: EffectDrawable) {

        // Speed effects are switched off while an effect is being applied.
        videoPlayer?.enableSpeedEffects(false)

        // Before any position update arrives, the effect starts at 0.
        val currentTotalPosition = editorPositionUpdateData.value ?: 0

        val startTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(currentTotalPosition)

        val startTimeTotal = currentTotalPosition

        // The new effect runs from the current position to the end of the whole timeline. At 3000
        // ms of 10000 ms, it covers 3000–10000 ms.
        val endTimeTotal = durationHelper.totalDuration
        val endTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)

        ifMask(drawable) { mask ->
            arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                "mask_applied",
                mask.name
            )
        }

        val effectToApply = when (drawable) {
            is VisualEffectDrawable -> {
                VisualTimedEffect(visualEffect = drawable)
            }
            is SpeedEffectDrawable -> {
                SpeedTimedEffect(speedEffectDrawable = drawable)
            }
            else -> null
        }?.apply {
            setStart(startTimeBundle, startTimeTotal)
            setEnd(endTimeBundle, endTimeTotal)
        }

        if (effectToApply != null) {
            // Recording the drawable here lets undoLastEffect remove it later.
            actionEffectsHelper?.put(drawable, drawable.type)
            effectsRepository.addEffect(effectToApply)
            editorApplyingEffect.value = effectToApply.provideUuid()
            videoPlayer?.play(false)
            effectsAppliedData.value =
                actionEffectsHelper?.containsAppliedEffects()
                    ?: false
        }
    }

    fun startAutoCutAdjustSound() {
        // Remember the sound's current start offset, or 0 if no sound is applied.
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun setLutIntensity(value: Float) {
        videoPlayer?.setLutIntensity(value)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    @MainThread
    fun stopApplyingEffect() {
        val uuid = editorApplyingEffect.value ?: return

        // Only a finished or idle player stops the effect right away. Otherwise the uuid is just
        // recorded in applyingEffectToStop and not stopped here.
        if (playerState.value == PlayerState.FINISHED || playerState.value == PlayerState.IDLE) {
            stopApplyingEffectInternal(uuid)
        } else {
            applyingEffectToStop = uuid
        }
        pauseVideo()
    }

    fun undoLastEffect() {
        // Nothing happens when there is nothing to undo or the repository no longer holds the
        // effect.
        actionEffectsHelper?.let {
            val lastEffectDrawable =
                (it.undo() ?: return@let)
            val lastEffect =
                (effectsRepository.findEffect(lastEffectDrawable.uuid) ?: return@let)

            // Seek to where the undone effect began before it is removed.
            videoPlayer?.seekTo(lastEffect.startTotal)

            pauseVideo()
            effectsRepository.removeEffect(lastEffectDrawable.uuid)
            effectsAppliedData.value = it.containsAppliedEffects()
            ifMask(lastEffect.drawable) { lastEffectDrawable ->
                arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                    "mask_canceled",
                    lastEffectDrawable.name
                )
            }
        }
    }

    fun setOriginalVideoVolume(volume: Float) {
        videoPlayer?.setVolume(volume)
        effectsRepository.setOriginalVideoVolume(volume)
    }

    @MainThread
    fun setMusicTracksVolume(volume: Float) {
        // The volume is stored on the recommended sound so that saving it keeps this volume.
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.setVolume(volume)
    }

    fun validateTrackAndApply(trackData: TrackData) {
        // The track is checked against the editor's total duration, or 0 when that is unknown.
        if (trackDataValidator.validateByUri(trackData.localUri, editorTotalDurationData.value?.toLong()
                ?: 0L) == TrackDataValidationResult.ACCEPTABLE
        ) {
            viewModelScope.launch {
                if (!isDraftsMode()) {
                    pauseAudio()
                }
                // This flag is written back after the downloading-state collection is cancelled,
                // so those steps leave it unchanged.
                val isAudioPlayerWasPlaying = isAudioPlayerPlaying.value ?: false

                appliedRecommendedSound = null

                cancelCollectionOfDownloadingState()

                isAudioPlayerPlaying.value = isAudioPlayerWasPlaying
            }
        }
    }

    fun syncVideoRangesAndVolume(
        videoRanges: List<VideoRecordRange>,
    ): List<VideoRecordRange> {
        val sourceVolume =
            SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
                .additionalSourceVolume
        // Every range gets the same additional source volume, read from the saved session params.
        return videoRanges.map { range -> range.copy(additionalSourceVolume = sourceVolume) }.toList()
    }

    @MainThread
    fun selectEffect(effect: ObjectEffect?) {

        val currentBlurEffects = getCurrentBlurEffects()
        // isSelected is changed in place on the blur effects. Passing null deselects all of them.
        val updatedEffects = currentBlurEffects.map { effectToSelect ->
            effectToSelect.isSelected = effectToSelect.uuid == effect?.uuid
            effectToSelect
        }
        // Non-blur effects are republished unchanged next to the updated blur effects.
        objectsEffectsData.value =
            getCurrentObjectEffects().subtract(currentBlurEffects) + updatedEffects
    }

    /**
     * True only while no clear job has been started and drafts mode is off.
     */
    fun shouldClearData() = clearDataJob == null && !isDraftsMode()

    /**
     * True only while no close job has been started and drafts mode is on.
     */
    fun shouldCloseDraft() = closeDraftJob == null && isDraftsMode()

    object NotEnoughSpaceEvent

    companion object
}
