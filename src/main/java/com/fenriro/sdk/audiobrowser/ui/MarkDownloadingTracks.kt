package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

private class MarkDownloadingTracks(
    private val track: AudioBrowserStateAction.StartDownloadingTrack)
                    : (List<BrowserTrackData>) -> List<BrowserTrackData> {

    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        // Each Track entry whose id matches the started track is flagged as downloading, and all
        // other tracks are cleared. Other entries pass through unchanged.
        return initialList.map { data ->
            if (data is BrowserTrackData.Track) data.copy(isDownloading = data.durationTrackData.id == track.track.id) else data
        }
    }
}
