/*
 * Turns a saved voice recording into a voice music effect on the timeline. It resolves the
 * recording file and reads its raw data and duration. It then asks for a timeline index at the
 * record's start position and sizes the clip with getTimeToNextEffect. The finished effect is
 * added on the main dispatcher. A missing file, missing data, no index or a too-short length ends
 * the call and adds nothing.
 */
package com.fenriro.android.sdk.ve.timeline.music

import androidx.core.net.toUri
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun MusicEditorViewModel.addVoiceRecordCoroutine(record: VoiceRecord) {
    val name = generateEffectName(
        maskString = "%02d",
        namePrefix = "vr-",
        containsStr = "voice_record"
    )

    // A recording whose file no longer exists on disk yields no effect.
    val uri = File(record.voiceRecordingFilepath).takeIf { it.exists() }?.toUri() ?: return

    val data = musicDataExtractor.extractRawData(uri, true) ?: return

    val duration = musicDataExtractor.extractDurationMs(uri)

    val startPositionMs = record.startPositionMs

    val destIndex = getCurrentTimelineIndex(
        currentEffects = effects,
        startPositionMs = startPositionMs,
        minDurationMs = config.minVoiceDurationMs
    ) ?: return

    val timelineDuration = getTimeToNextEffect(
        timelineIndex = destIndex,
        startPositionMs = startPositionMs,
        totalDurationMs = duration
    )

    // A voice clip is checked against minVoiceDurationMs, not the music minimum.
    if (timelineDuration < config.minVoiceDurationMs) return

    // Trim-in is 0, so playback starts at the recording's beginning, at volume 1 with no equalizer
    // or fade.
    val effect = EditorMusicEffect(
        record.id,
        uri,
        timelineDuration,
        0L,
        startPositionMs,
        1F,
        destIndex,
        uri,
        timelineDuration,
        null,
        FadeEffect.EMPTY,
        name,
        duration,
        data,
        MusicEffectType.VOICE
    ).recalculateEffect(effectsRepository.effects.speedStack)

    // The effect is added on the main dispatcher, as it changes view model state.
    withContext(CoroutineDispatcherProvider.main) {
        addVoiceRecordEffectAction(effect = effect)
    }
}
