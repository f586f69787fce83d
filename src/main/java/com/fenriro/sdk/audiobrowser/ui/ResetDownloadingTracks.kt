package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

internal object ResetDownloadingTracks: (List<BrowserTrackData>) -> List<BrowserTrackData> {

    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        // Clears the downloading flag on every track, and non-Track entries are dropped from the
        // result.
        return initialList.filterIsInstance<BrowserTrackData.Track>().map { data ->
            data.copy(isDownloading = false)
        }
    }
}
