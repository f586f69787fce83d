package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Stack
import java.util.UUID

class EditorViewModel(
    private val context: Context,
    private val effectsRepository: EffectsRepository,
    private val colorGenerator: ColorGenerator,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    private val durationFormatter: DurationFormatter,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var actionEffectsHelper: ActionEffectsHelper? = null

    private val editorTotalDurationData = MutableLiveData(0)
    private val effectsAppliedData = MutableLiveData<Boolean>(false)
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    /**
     * Each stack holds per-type snapshots of timeline positions, with the newest on top.
     */
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val transformationMatrix = Matrix()
    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()


    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()

    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()


    private var downloadingStateCollectionJob: Job? = null

    private val mutableAutoCutMusicResult: MutableStateFlow<List<AutoCutTrackWithState>> =
        MutableStateFlow(emptyList())
    private val handledDownloadingState = MutableStateFlow(DownloadState.IDLE)

    private suspend fun applyAutoCutMusic(trackId: String, track: File) {
        val autoCutMusic = mutableAutoCutMusicResult.value.find { autoCutTrackWithState ->
            autoCutTrackWithState.autoCutTrack.id == trackId
        }
        val existingDuration = durationHelper.getTotalDuration()
        val data = TrackData(
            uuid = UUID.fromString(trackId),
            title = autoCutMusic?.autoCutTrack?.trackName ?: "",
            url = Uri.fromFile(track),
            artist = autoCutMusic?.autoCutTrack?.artist ?: "",
            duration = autoCutMusic?.autoCutTrack?.duration ?: existingDuration,
            imageUrl = autoCutMusic?.autoCutTrack?.imageUrl ?: "",
            trackLink = autoCutMusic?.autoCutTrack?.trackUrl ?: "",
            subtitle = autoCutMusic?.autoCutTrack?.subtitle ?: ""
        )
        // The volume of any previously applied recommended sound carries over to the new track,
        // otherwise it is 1f.
        val copyMusicEffect = data.toMusicEffect().copy(
            volume = appliedRecommendedSound?.volume ?: 1f
        )
        appliedRecommendedSound = copyMusicEffect

        calculateAdjustTrackData()


        // The player is only restarted when already playing, so a paused editor stays silent after
        // a track swap.
        withContext(Dispatchers.Main) {
            if (playState.value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    /**
     * The play-state flow only forces re-evaluation, and its value is ignored. combine waits for
     * both sources, and isAudioPlayerPlaying starts without a value, so nothing is emitted until
     * it is set once.
     */
    private fun autoCutMusicStateFlow(): Flow<List<AutoCutTrackWithState>> =
        combine(
            autoCutTracksState(),
            isAudioPlayerPlaying.asFlow()
        ) { listOfTracks: List<AutoCutTrackWithState>, _: Boolean ->
            listOfTracks
        }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /**
     * Both sources start with values, so this emits at once. distinctUntilChanged drops repeated
     * lists.
     */
    private fun autoCutTracksState(): Flow<List<AutoCutTrackWithState>> =
        combine(
            mutableAutoCutMusicResult,
            handledDownloadingState
        ) { listOfTracks: List<AutoCutTrackWithState>, downloadingState: DownloadState ->
            mapWithDownloadingState(downloadingState, listOfTracks)
        }.distinctUntilChanged().flowOn(Dispatchers.IO)


    private fun calculateAdjustTrackData() {
        // When no sound is applied, every field falls back to 0.
        _adjustTrackData.value = AdjustTrackData(
            appliedRecommendedSound?.effectDurationMs ?: 0L,
            editorTotalDurationData.value ?: 0,
            appliedRecommendedSound?.startOnSourceMs ?: 0L
        )
        _adjustTrackDurations.value = AdjustTrackDurations(
            durationFormatter.format(
                appliedRecommendedSound?.startOnSourceMs ?: 0L
            ),
            getTotalDurationFormatted()
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        downloadingStateCollectionJob?.cancel()
        // Cleared so an absent job means no collection is running.
        downloadingStateCollectionJob = null
    }

    private fun changeCoordinatesOfCaptionEffectAndSerialize(
        coordinates: ObjectEffectCoordinatesParams,
        captionEffect: ObjectEffect.TextEffect,
        effectsList: MutableSet<ObjectEffect>,
        currentCoordinatesOfComposition: ObjectEffectCoordinatesParams,
        needSerializeChanges: Boolean
    ) {
        val effectFromRepository = effectsRepository.objectEffects().findEffectByUuid(captionEffect.uuid.uuid)
        (effectFromRepository?.drawable as? VisualEffectDrawable)?.let { visualEffectDrawable ->
            val newEffect = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                captionEffect,
                coordinates,
                currentCoordinatesOfComposition
            )

            val rectParams =
                visualEffectDrawable.renderParamsProvider as? RectParams
            // The drawable's render params are moved in place before re-adding, so the re-created
            // timed effect draws at the new coordinates.
            rectParams?.setCoordinates(
                x = newEffect.x,
                y = newEffect.y,
                width = newEffect.width,
                height = newEffect.height,
                scale = newEffect.scale,
                rotation = newEffect.rotation,
                matrix = transformationMatrix
            )

            // The timestamp is refreshed to the current time on every move.
            val newCaptionEffect = captionEffect.copy(
                params = newEffect,
                timestampMs = System.currentTimeMillis()
            )
            effectsList.replace(newCaptionEffect)


            // The old timed effect is removed first, then the same drawable is added back over the
            // caption's unchanged timeline span.
            effectsRepository.removeEffect(captionEffect.uuid.uuid)

            effectsRepository.addEffect(
                createVisualTypedEffect(
                    visualEffectDrawable,
                    newCaptionEffect.startOnTimelineMs.toInt(),
                    newCaptionEffect.effectDurationMs.toInt()
                )
            )

            if (needSerializeChanges) {
                serializeEffect(newCaptionEffect)
            }
        }
    }

    private fun checkForAppliedEffectsOfType(type: Int) {
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(type) ?: false
    }

    private fun clearEffectsHistoryStack() {
        // Pending helper work is cancelled before all undo snapshots are dropped.
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    private fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            // Clear previous generated audio
            pauseAudioPlayer()

            // The listener is detached while the items are cleared so the clear does not reach it,
            // then reattached.
            audioPlayer.removeListener(currentAudioItemListener)
            audioPlayer.clearMediaItems()
            audioPlayer.addListener(currentAudioItemListener)

            // The repository is only written when a path is actually stored.
            if (captionsRepository.retrieveGeneratedAudioPath() != null) {
                captionsRepository.saveGeneratedAudioPath(null)
            }
        }

    private fun collectDownloadingState() {
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.getDownloadingState().collect {
                // The track list is updated before the state is emitted, so autoCutTracksState
                // combines the new state with the already updated list.
                mutableAutoCutMusicResult.value = mapWithDownloadingState(
                    downloadingState = it,
                    listOfTracks = mutableAutoCutMusicResult.value,
                )
                handledDownloadingState.emit(it)
            }
        }
    }



    /**
     * True if any editor effect, object effect or music effect exists, or if the video volume has
     * changed.
     */
    private fun containEffects(): Boolean {
        return effectsRepository.containsEditorEffects() ||
                ((objectsEffectsData.value != null && objectsEffectsData.value?.isNullOrEmpty() == false)
                        || getAppliedMusicEffects().isNotEmpty()
                        || effectsRepository.videoVolumeHasChanged())
    }

    private fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } == true

    private fun convertToTypedEffect(effectInfo: SerializableTimedEffectParams): TypedTimedEffect<*>? {
        val effectProvider = getEffectProvider(effectInfo)
        val stack = when (effectInfo.type) {
            1 -> visualEffectsHistoryStack
            // Type 8 gets a throwaway stack so conversion still goes ahead, but nothing is
            // recorded in any history for it.
            8 -> Stack<ArrayList<TimeLineEntryPosition>>()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }

        // An unknown type or a missing provider yields null, and no history is touched.
        if (effectProvider != null && stack != null) {
            val effect = when (val drawable = effectProvider.provide()) {
                is VisualEffectDrawable -> this.createVisualTypedEffect(
                    drawable,
                    effectInfo.startOnTimelineMs.toInt(),
                    effectInfo.effectDurationMs.toInt()
                )
                is SpeedEffectDrawable -> this.createSpeedTypedEffect(
                    drawable,
                    effectInfo.startOnTimelineMs.toInt(),
                    effectInfo.effectDurationMs.toInt()
                )
                else -> {
                    null
                }
            }?.apply {
                // Each stack level is a full snapshot. The new level is a deep copy of the top (or
                // an empty list) plus this effect, so earlier levels stay unchanged. For example,
                // a top of [A] gives a new level of [A, B].
                val copyOfHistoryStack = if (stack.isEmpty()) {
                    arrayListOf<TimeLineEntryPosition>()
                } else {
                    stack.peek()
                }.deepCopy()

                // Drawables of type 8 add no timeline entry, so a type-8 effect never leaves a
                // history snapshot.
                if (this.drawable.type != 8) {
                    // Positions are fractions of the total duration. A start of 2000 ms and a
                    // length of 1000 ms in a 10000 ms video give 0.2 to 0.3.
                    copyOfHistoryStack.add(
                        TimeLineEntryPosition(
                            start = startTotal.toFloat() / durationHelper.getTotalDuration(),
                            end = (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toFloat() / durationHelper.getTotalDuration(),
                            color = if (effectProvider is VideoEffectProvider) {
                                ContextCompat.getColor(context, effectProvider.colorRes)
                            } else {
                                // Video effects take their own colour resource. Masks get a colour
                                // generated from their effect URI, and anything else is
                                // transparent.
                                val drawable = effectProvider.provide()
                                if (drawable is MaskDrawable) {
                                    colorGenerator.generateColor(drawable.effectUri.toString())
                                } else {
                                    ContextCompat.getColor(context, R.color.transparent)
                                }
                            }
                        )
                    )
                    stack.add(copyOfHistoryStack)
                }
            }
            return effect
        }

        return null
    }

}
