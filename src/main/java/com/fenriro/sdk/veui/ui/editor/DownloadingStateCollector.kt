/*
 * Reacts to each download state of a recommended sound by updating editor view model state. It
 * then forwards the state to handledDownloadingState, so collectors there see it only after these
 * side effects.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.ve.data.autocut.DownloadState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles recommended sound downloading state changes
 */
internal class DownloadingStateCollector(
    private val model: EditorViewModel
) : FlowCollector<DownloadState> {

    override suspend fun emit(value: DownloadState) {
        when (value) {
            is DownloadState.Success -> {
                model.applyAutoCutMusic(value.trackId, value.file)
                // Controls are disabled during Progress and enabled again after both Success and
                // Error.
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Error -> {
                // On Error, audio is paused and the applied sound cleared before the error event
                // is posted.
                model.pauseAudio()
                model.appliedRecommendedSound = null
                model._trackDownloadErrorEvent.postEmptyEvent()
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Started -> Unit
            is DownloadState.Progress -> {
                model._isRecommendedSoundControlsEnable.postValue(false)
            }
        }
        model.handledDownloadingState.emit(value)
    }
}
