package com.fenriro.android.sdk.ve.timeline.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits 100 ms, then rewinds to position 0 and sets playback state with both flags true.
 */
class HandleVolumeChangesCoroutine(private val model: MusicEditorViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(100)

        model.setPosition(0)
        model.setPlayState(true, true)
    }
}
