/*
 * Models rows in the browser list as either a category or a track. A track carries its playing and
 * downloading flags, so the list can render each row from this model alone.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

sealed class BrowserTrackData {
    data class Category(
        val trackCategory: TrackCategory,
    ) : BrowserTrackData()

    data class Track(
        val durationTrackData: DurationTrackData,
        val isPlaying: Boolean,
        val isDownloading: Boolean,
    ) : BrowserTrackData()
}
