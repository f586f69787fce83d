/*
 * Waits 100 ms, then rewinds the video to position 0 and starts playback through the model.
 */
package com.fenriro.android.sdk.ve.timeline.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HandleVolumeChangesCoroutine(private val model: MusicEditorViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(100)

        model.setVideoPosition(0, true, false)
        model.setPlayState(true, true)
    }
}
