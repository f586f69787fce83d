package com.fenriro.sdk.audiobrowser.data

/**
 * Outcome of a loader, mapper or download call: the data, or the loading error it ended with.
 */
sealed class Result<out T> {
    data class Data<out T>(val data: T) : Result<T>()

    data class Failure(val exception: TrackLoadingException) : Result<Nothing>()
}
