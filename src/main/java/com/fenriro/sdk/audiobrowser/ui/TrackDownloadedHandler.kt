package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

internal class TrackDownloadedHandler(private val model: AudioBrowserViewModel) : (DurationTrackData) -> Unit {
    override fun invoke(updatedTrackData: DurationTrackData) {
        // Turns a finished download into a FinishDownloadingTrack action on the model's flow.
        model.typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(updatedTrackData))
    }
}
