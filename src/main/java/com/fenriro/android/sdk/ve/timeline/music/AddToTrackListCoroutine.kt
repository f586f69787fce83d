package com.fenriro.android.sdk.ve.timeline.music

import android.os.ParcelUuid
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import kotlinx.coroutines.withContext
import java.util.UUID

internal suspend fun MusicEditorViewModel.addToTrackListCoroutine(timelineInfo: TrackData) {
    // A missing playback position counts as the start of the timeline.
    val currentTime = videoPosition.value ?: 0

    val duration = musicDataExtractor.extractDurationMs(timelineInfo.localUri)

    // If no slot index fits at this position, the track is not added at all.
    val destIndex = getCurrentTimelineIndex(
        currentEffects = effects,
        startPositionMs = currentTime.toLong(),
        minDurationMs = config.minEffectDurationMs
    ) ?: return

    val existingDeletedEffect = effects.find { it.uuid.uuid == timelineInfo.id }

    // The track id is reused only when no effect in the list already has it. Otherwise a random
    // UUID is used, so the new effect never shares an id with an existing one.
    val editorMusicEffectUuid = timelineInfo.id.takeIf { editorMusicEffectUuid ->
        existingDeletedEffect == null || effects.all { existingEffect ->
            existingEffect.uuid.uuid != editorMusicEffectUuid
        }
    } ?: UUID.randomUUID()

    // A track with a right border keeps its own length. Otherwise the length comes from the slot
    // index, the start position and the full source duration.
    val timelineDuration = if (timelineInfo.hasRightBorder()) {
        timelineInfo.durationMs()
    } else {
        getTimeToNextEffect(
            timelineIndex = destIndex,
            startPositionMs = currentTime.toLong(),
            totalDurationMs = duration
        )
    }

    // Clips shorter than the configured minimum are dropped silently.
    if (timelineDuration < config.minEffectDurationMs) return


    val effectToAdd = EditorMusicEffect(
        // UUID
        ParcelUuid(editorMusicEffectUuid),
        // Local Uri
        timelineInfo.localUri,
        // Timeline duration
        timelineDuration,
        // Trim in
        timelineInfo.fromMs,
        // Timeline offset
        currentTime.toLong(),
        // Volume
        1.0f,
        // Destination index
        destIndex,
        // Sound FX Uri
        timelineInfo.localUri,
        // Source duration
        timelineDuration,
        // Equalizer
        null,
        // Fade effect
        FadeEffect.EMPTY,
        // Track title
        timelineInfo.title,
        // track duration
        duration,
        // Track waveform
        null,
        // Music item type
        MusicEffectType.TRACK,
        // Track author
        timelineInfo.artist
    ).recalculateEffect(effectsRepository.effects.speedStack)

    // Selection goes to the existing effect with the same id when there is one, not to the new
    // copy.
    // The effect is applied first without a waveform. It is applied again below once the waveform
    // has loaded.
    withContext(CoroutineDispatcherProvider.main) {
        setSelectedEffect(effect = existingDeletedEffect ?: effectToAdd)
        addToTrackListEffectAction(effectToAdd)
    }

    val deferredWaveLoading = getMusicEffectWithWaveData(effectToAdd)

    withContext(CoroutineDispatcherProvider.main) {
        addToTrackListUiUpdate(effect = deferredWaveLoading)
    }
}
