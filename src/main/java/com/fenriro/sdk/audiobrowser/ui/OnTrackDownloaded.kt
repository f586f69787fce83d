package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.util.Log

import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

private fun MusicLibraryViewModel.onTrackDownloaded(
    trackUrl: Uri,
    updatedTrackData: MusicLibraryTrack
) {
    Log.d("MusicLibraryViewModel", "Audio track is downloaded successfully = $trackUrl")
    // A successful download goes straight on to extracting the updated track's raw data.
    extractRawData(updatedTrackData)
}
