package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import kotlin.math.max
import kotlin.reflect.full.memberProperties

internal class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private fun putTextEffect(
        id: ParcelUuid,
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startPosMs: Long,
        durationMs: Long,
        z: Int,
        createdAtMs: Long
    ): VisualTimedEffect {
        val rect = RectParams()
        val visualEffect = VideoEffectsHelper.createTextEffect(id.uuid, bitmap, rect)
        val objectEffect = ObjectEffect.TextEffect(
            id,
            startPosMs,
            durationMs,
            z,
            coordinatesParams,
            createdAtMs,
            appearanceParams,
            bitmap,
            false
        )
        rect.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        // Assigning a new set notifies observers. A null value starts a one-element set, and an
        // effect equal to an existing one is not added twice.
        objectsEffectsData.value = objectsEffectsData.value?.plus(objectEffect) ?: setOf(objectEffect)
        // toInt() truncates start and duration beyond Int range, about 24.8 days in milliseconds.
        return createVisualTypedEffect(visualEffect, startPosMs.toInt(), durationMs.toInt())
    }

    /**
     * Removes all object effects except interaction effects.
     */
    internal fun removeAllObjectEffects() {
        // filterNot builds a separate list, so removeObjectEffect can change the set while this
        // loop runs.
        objectsEffectsData.value
            .orEmpty()
            .filterNot { it is ObjectEffect.InteractionEffect }
            .forEach { removeObjectEffect(it) }
    }

    private fun requestRecommendedSoundsVolume() {
        // currentVideoRecordRanges is lateinit and must be set before this call.
        val provide = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        // Recommended volume is reported as 0 and "applied" as false unless the audio player is
        // playing; a null playing flag counts as not playing.
        _recommendedSoundsVolume.value = AdvancedAudioVolumeParams(
            provide.originalVolume,
            provide.originalAvailable,
            (if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0f else 0f).asUserAudioVolume(),
            appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }

    private fun resetEffects() {
        // The history stacks are lateinit and must be assigned before this runs.
        effectsRepository.resetEffects()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
        // Files are deleted from the value read here; postValue below applies the empty set later,
        // on the main thread.
        objectsEffectsData.value?.let {
            it.forEach(::deleteEffectFile)
        }
        objectsEffectsData.postValue(emptySet())
        effectHistoryData.postValue(Stack())
        arEffectHandler.resetLastLutEffect()
    }

    private fun resetLastColorEffect() {
        arEffectHandler.resetLastLutEffect()
    }


    /**
     * Returns the launched Job at once; restoring continues on the IO dispatcher.
     */
    private suspend fun restoreEffects() = viewModelScope.launch(
        CoroutineDispatcherProvider.IO,
        block = ::restoreEffectsCoroutine
    )
    private fun restorePlayback(fromBeginning: Boolean) {
        // A missing last position falls back to 0, the same as starting from the beginning.
        val startAtMs = if (fromBeginning) 0 else editorPositionUpdateData.value ?: 0
        videoPlayer?.seekTo(startAtMs)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
        // A sound the user paused stays paused when playback resumes.
        if (!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(startAtMs.toLong())
        }
    }


    private suspend fun restoreTextEffect(param: SerializableObjectEffectParams.Text): VisualTimedEffect {
        // The bitmap is read off the main thread; caption or plain text placement then depends on
        // isCaptionEffect.
        val bitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(param.bitmapUri)
        }
        return if (param.appearanceParams.isCaptionEffect) {
            param.run {
                putCaptionsEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            }
        } else {
            param.run {
                putTextEffect(
                    uuid,
                    bitmap,
                    appearanceParams,
                    coordinatesParams,
                    startOnTimelineMs,
                    effectDurationMs,
                    timelineIndex,
                    creationTimestampMs
                )
            }
        }
    }

    // Compares the lists pairwise over all properties of T; URIs are compared by their last path segment.
    private inline fun <reified T : SerializableEffectParams> List<T>.sameAs(other: List<T>) =
        size == other.size && zip(other).all { (o1, o2) ->
            T::class.memberProperties.all {
                // Lists must hold the same effects in the same order, since elements are paired by
                // index.
                val p1 = it.get(o1)
                val p2 = it.get(o2)
                if (p1 is Uri && p2 is Uri) {
                    p1.lastPathSegment == p2.lastPathSegment
                } else {
                    p1 == p2
                }
            }
        }

    /**
     * Order matters: the copy is stored without a parent, the current draft gets the copy as its
     * parent, then the copy is made current just long enough to write its parent effects file
     * before switching back. Throws if there is no current draft.
     */
    private fun saveCurrentDraft(): Draft {
        launchDraftSavingNotifyJob()
        val updated = draftManager.copy()
        draftManager.update(updated.copy(parent = null))
        val current = draftManager.current.value!!
        draftManager.update(current.copy(parent = updated))
        draftManager.setCurrentDraft(updated)
        sessionProvider.updateParentEffects(file = sessionHelper.sessionParamsFile)
        draftManager.setCurrentDraft(
            current,
            try {
                // toFile() accepts only file-scheme URIs; any other URI raises
                // IllegalArgumentException and the preview is treated as empty.
                current.preview.uri.toFile().isEmpty()
            } catch (e: IllegalArgumentException) {
                true
            }
        )
        // The waiting job is cancelled only after the draft switch back, so DraftSaved is the last
        // state set.
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return updated
    }

    private fun serializeAllEffects(onDone: () -> Unit = {}) {
        // When serialization is disabled, onDone is never called.
        if (!effectsSerializationEnabled) {
            return
        }

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            serializeAllEffectsCoroutine(onDone)
        }
    }

    private fun serializeEffect(effect: ObjectEffect) {
        viewModelScope.launch(
            CoroutineDispatcherProvider.IO,
            block = {
                serializeEffectCoroutine(effect)
            }
        )
    }

    private fun setExportParams(videoRangeList: VideoRangeList) {
        // Duplicate music effects for export params.
        val copiedEffects = effectsRepository.musicEffects.map { (it as EditorMusicEffect).copy() }

        exportParamsHolder.setExportTaskParams(
            ExportTaskParams(
                videoRangeList = videoRangeList,
                musicEffects = copiedEffects,
                originalAudioVolume = effectsRepository.getOriginalVideoVolume(),
                effects = effectsRepository.getEffects().deepCopy(),
                preferredVideoSize = preferredVideoSize,
                aspectRatio = aspectRatio,
                mediaResolution = mediaResolutionProvider.provideOptimalEditorVideoSize(),
            )
        )
    }

    private fun setMusicEffect(musicEffects: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(musicEffects)
    }

    private fun shouldUpdateCurrentDraft() = draftManager.isCurrentDraftInEdit()

    private fun List<SerializableTimedEffectParams>.sorted(): List<SerializableTimedEffectParams> {
        // Ties fall through to effect duration, then durationMs. The sort is stable, so full ties
        // keep their input order.
        return sortedWith(compareBy({ it.startOnTimelineMs }, { it.effectDurationMs }, { it.durationMs }))
    }

    internal var videoPlayer: VideoPlayer? = null

    private val arEffectHandler: EditorAREffectHandler
    private val sessionHelper: EditorSessionHelper
    private val mediaResolutionProvider: MediaResolutionProvider
    private val effectsRepository: EffectsRepository
    private val exportParamsHolder: ExportParamsHolder
    private val draftManager: DraftManager
    private val sessionProvider: EditorSessionProvider
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider

    private val audioPlayer: AudioPlayer
    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams>
    private lateinit var currentVideoRecordRanges: List<VideoRecordRange>
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    private var audioPausedByUser = false
    private var startPlaybackMs: Long = 0
    private var endPlaybackMs: Long = 0
    private var effectsSerializationEnabled = false

    private val editorPositionUpdateData: MutableLiveData<Int>
    private val editorApplyingEffect: MutableLiveData<UUID?>
    private var draftWaitSavingJob: Job? = null

    private val playState: MutableLiveData<PlayState>
    private val effectHistoryData: MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>
    private val objectsEffectsData: MutableLiveData<Set<ObjectEffect>>
    private lateinit var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private val transformationMatrix: Matrix
    private val _waitingState: MutableStateFlow<WaitingState>
    private val durationHelper: DurationHelper
    private val isAudioPlayerPlaying: MutableLiveData<Boolean>

    private fun startPlayback(
        musicEffect: EditorMusicEffect,
        startPlaybackMs: Long = 0,
        durationMs: Long,
    ) {
        audioPlayer.prepareTrack(musicEffect.sourceUri)
        this.startPlaybackMs = startPlaybackMs
        // The loop end is start plus duration, e.g. start 2000 and duration 5000 loop over
        // 2000..7000 ms.
        endPlaybackMs = startPlaybackMs + durationMs
        audioPlayer.playRangeInLoop(this.startPlaybackMs, this.endPlaybackMs)
        // postValue delivers later on the main thread, so an immediate read may still see the old
        // value.
        isAudioPlayerPlaying.postValue(true)
    }


    private fun stopApplyingEffectInternal(id: UUID) {
        effectsRepository.findEffect(id)?.let { effect ->
            val currentPos = max(
                a = editorPositionUpdateData.value ?: 0,
                b = 0
            )
            val time = durationHelper.getTimeBundleFromTotalPosition(currentPos.toInt())
            effect.setEnd(time, currentPos)
            effectsRepository.updateEffect(effect)
        }
        // Speed effects are re-enabled and the applying id cleared even when no effect matches the
        // id.
        videoPlayer?.enableSpeedEffects(true)
        editorApplyingEffect.value = null
    }
}
