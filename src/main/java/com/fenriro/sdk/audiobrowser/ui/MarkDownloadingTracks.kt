package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

private class MarkDownloadingTracks(
    private val track: AudioBrowserStateAction.StartDownloadingTrack)
                    : (List<BrowserTrackData>) -> List<BrowserTrackData> {

    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        // Only Track entries are kept. Each entry whose id matches the started track is flagged as
        // downloading, and all others are cleared.
        return initialList.filterIsInstance<BrowserTrackData.Track>().map { data ->
            data.copy(isDownloading = data.durationTrackData.id == track.track.id)
        }
    }
}
