package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.Flow

private suspend fun collectStates(
        states: Flow<AudioBrowserState>,
        model: AudioBrowserViewModel) {
    // Suspends until the states flow completes or the caller is cancelled.
    states.collect(AudioBrowserStateCollector(model))
}
