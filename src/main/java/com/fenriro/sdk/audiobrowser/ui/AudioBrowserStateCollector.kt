package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.FlowCollector

private class AudioBrowserStateCollector(
    private val model: AudioBrowserViewModel
) : FlowCollector<AudioBrowserState> {

    override suspend fun emit(state: AudioBrowserState) {
        // Each emitted state replaces the current one, and nothing is merged.
        model._currentStateData.value = state
    }
}
