/*
 * Finishes a voice take. It stops the recorder, turns volume mode off and measures the take
 * between the model's start position and recording offset. A take that is too short triggers an
 * error and a new recording. Otherwise the audio is saved as a WAV file and added as a voice music
 * effect.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.android.sdk.ve.timeline.recording.VoiceRecordingError
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

internal class SaveVoiceRecordingCoroutine(private val model: MusicEditorViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        model.voiceRecorder.stopRecording()
        model.applyVolumeMode(false)

        // Both bounds are mapped through the speed stack, so the duration is in music time. For
        // example, mapped positions 1000 and 4000 give 3000 ms.
        val startPositionMusic = model.effectsRepository.effects.speedStack
            .getSpeedPosition(model.startPosition.toLong())
        val recordingOffsetMs = model.effectsRepository.effects.speedStack
            .getSpeedPosition(model.recordingOffset.toLong())
        val duration = recordingOffsetMs - startPositionMusic
        // A take below the configured minimum posts an InvalidDuration event and begins recording
        // again, with no record or effect created.
        if (duration < model.config.minVoiceDurationMs) {
            model.errorEvents.postValue(Event(VoiceRecordingError.InvalidDuration))
            model.beginRecording()
        } else {
            val fileRecording = model.voiceRecorder.recordingFile

            // The record keeps the unmapped start and offset, while the effect below uses the
            // mapped duration.
            model.voiceRecord = (
                VoiceRecord(
                    ParcelUuid(UUID.randomUUID()),
                    model.startPosition.toLong(),
                    model.recordingOffset.toLong(),
                    fileRecording.absolutePath
                )
            )

            // Writes the recorder's raw bytes into the recording file, using its channel count and
            // sample rate.
            WavWriter.makeWav(
                fileRecording,
                model.voiceRecorder.recordedBytesArray,
                model.voiceRecorder.channels,
                model.voiceRecorder.sampleRate
            )

            model.voiceRecord?.let { record ->
                val uri = Uri.fromFile(fileRecording)
                // Both URIs of the effect point at the WAV file. The effect takes the record's id
                // and start position, uses the mapped duration for all three durations, and is
                // typed VOICE.
                model.effectsRepository
                    .addMusicEffect(
                        EditorMusicEffect(
                            record.id,
                            uri,
                            duration,
                            0L,
                            record.startPositionMs,
                            1f,
                            0,
                            uri,
                            duration,
                            null,
                            FadeEffect.EMPTY,
                            "",
                            duration,
                            null,
                            MusicEffectType.VOICE
                        )
                    )
            }
        }
    }
}
