package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

internal class TrackDownloadErrorHandler(private val model: AudioBrowserViewModel) : (TrackLoadingException) -> Unit {
    override fun invoke(exception: TrackLoadingException) {
        model.typeActionFlow.tryEmit(
            if (exception is TrackLoadingException.ConnectionError) {
                AudioBrowserTypeAction.LostInternetConnection
            } else {
                AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.Error(exception))
            }
        )
    }
}
