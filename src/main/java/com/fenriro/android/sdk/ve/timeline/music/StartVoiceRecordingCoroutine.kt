/*
 * Starts the voice recorder, limited to the part of the video after the start position. For
 * example, a 10000 ms video with a start of 4000 ms allows 6000 ms.
 */
package com.fenriro.android.sdk.ve.timeline.music

import kotlinx.coroutines.CoroutineScope

internal class StartVoiceRecordingCoroutine(private val model: MusicEditorViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val availableDuration: Long =
            model.videoDuration - model.startPosition
        model.voiceRecorder
            .startRecording(
                availableDuration,
                RecordingStartedCallback(model)
            )
    }
}
