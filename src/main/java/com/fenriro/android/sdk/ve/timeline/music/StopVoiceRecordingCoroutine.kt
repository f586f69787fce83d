/*
 * Pauses playback and rewinds the video to position 0 through the model.
 */
package com.fenriro.android.sdk.ve.timeline.music

import kotlinx.coroutines.CoroutineScope

internal class StopVoiceRecordingCoroutine(private val model: MusicEditorViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        model.setPlayState(false)
        model.setVideoPosition(0, true, false)
    }
}
