package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.util.Log

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.core.ui.Event

private fun MusicLibraryViewModel.onTrackDownloadFailed(
    trackUrl: Uri, exception: TrackLoadingException
) {
    Log.w("MusicLibraryViewModel", "Error while downloading audio track = $trackUrl")

    // Connection errors only set the no-connection state; any other failure posts a
    // MusicLibraryError event instead.
    if (exception is TrackLoadingException.ConnectionError) {
        _musicLibraryNoConnectionState.value = true
    } else {
        _musicLibraryAction.postValue(Event(MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError))
    }
}
