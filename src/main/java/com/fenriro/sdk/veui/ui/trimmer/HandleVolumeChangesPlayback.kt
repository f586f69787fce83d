/*
 * After a 100 ms pause, rewinds any existing player to the start and plays again.
 */
package com.fenriro.sdk.veui.ui.trimmer

import kotlinx.coroutines.delay

internal suspend fun VideoTrimmerViewModel.handleVolumeChangesPlayback() {
    delay(100)
    videoPlayer?.seekTo(0)
    playVideo()
}
