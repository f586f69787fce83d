package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

internal object ResetDownloadingTracks: (List<BrowserTrackData>) -> List<BrowserTrackData> {

    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        // Clears the downloading flag on every track, and non-Track entries pass through unchanged.
        return initialList.map { data ->
            if (data is BrowserTrackData.Track) data.copy(isDownloading = false) else data
        }
    }
}
