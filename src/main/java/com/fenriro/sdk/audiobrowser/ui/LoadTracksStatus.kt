package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

private suspend fun loadTracksStatus(
        trackLoader: TrackLoader,
        category: TrackCategory?,
        filter: String,
        offset: Int,
        limit: Int): LoadingStatus {
    // All track types are always requested in descending order, so only the category, filter and
    // paging vary.
    return when (val result: Result<List<DurationTrackData>> =
            trackLoader.loadTracks(
                category = category,
                type = TrackType.ALL,
                sortOrder = SortOrder.DESC,
                filter = filter,
                offset = offset,
                limit = limit)) {
        is Result.Data -> {
            // Freshly loaded tracks start with both flags false.
            val tracksData = result.data.map { trackData ->
                BrowserTrackData.Track(trackData, false, false)
            }
            // An empty page is an error: EmptyLibrary without a filter, TracksNotFound with one.
            // This holds for later pages too, for example an offset of 40 past the last track.
            if (tracksData.isNotEmpty()) {
                LoadingStatus.Success(tracksData)
            } else {
                LoadingStatus.Error(
                    if (filter.isEmpty()) { TrackLoadingException.EmptyLibrary() }
                    else { TrackLoadingException.TracksNotFound() }
                )
            }
        }
        is Result.Failure -> {
            LoadingStatus.Error(result.exception)
        }
    }
}
