package com.fenriro.sdk.audiobrowser.data

/**
 * Loading state of the browser list: in progress (possibly a retry), a list, a list with more
 * pages coming, or an error.
 */
sealed class LoadingStatus {
    data class InProgress(val isRetry: Boolean) : LoadingStatus()

    data class Success(val trackList: List<BrowserTrackData>) : LoadingStatus()

    data class SuccessLoadMore(val trackList: List<BrowserTrackData>) : LoadingStatus()

    data class Error(val error: TrackLoadingException) : LoadingStatus()
}
