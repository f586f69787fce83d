package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.ConnectionState
import kotlinx.coroutines.CoroutineScope

/**
 * Both branches end by emitting exactly one action, either lost connection or a loading status.
 */
private suspend fun CoroutineScope.loadTracksAndReport(
        model: AudioBrowserViewModel,
        category: TrackCategory?,
        filter: String,
        trackLoader: TrackLoader,
        offset: Int,
        limit: Int) {

    // firstly check connection if we are in remote mode
    if (category != null && model.connectionLiveData.value != ConnectionState.CONNECTED) {
        // A category means a remote load, so without a confirmed connection nothing is requested.
        // A null connection value also counts as disconnected.
        model.typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
    } else {
        // stop playback and show delayed progress only when loading the first page
        // of a category or when loading the library, not when appending tracks
        val lastDelayJob = if (category == null || offset == 0) {
            model.stopPlayback()
            model.showDelayedProgress(this)
        } else {
            null
        }
        // now we make loading
        val status: LoadingStatus = model.loadTracksInternal(category, filter, trackLoader, offset, limit)
        // after loading we cancel the progress
        lastDelayJob?.cancel()
        // and if we lost connection, then report the lost connection
        // directly instead of the error status
        model.typeActionFlow.tryEmit(
            if (status is LoadingStatus.Error &&
                status.error is TrackLoadingException.ConnectionError) {
                AudioBrowserTypeAction.LostInternetConnection
            } else {
                AudioBrowserTypeAction.SetLoadingStatus(status)
            }
        )
    }
}
