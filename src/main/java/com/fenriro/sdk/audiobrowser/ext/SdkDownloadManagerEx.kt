/*
 * Provides two helpers that download a track through SdkDownloadManager and report back through
 * success or fail callbacks instead of a return value. If the download yields Uri.EMPTY, the
 * original track is passed on unchanged. Otherwise the callback receives a copy pointing at the
 * returned uri with its source marked LOCAL.
 */
package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource

suspend fun SdkDownloadManager.downloadTrackInternal(
    trackData: DurationTrackData,
    categoryName: String? = null,
    success: (DurationTrackData) -> Unit,
    fail: (TrackLoadingException) -> Unit
) {
    // The download name depends on the inputs. Example: category "Jazz" with title "Blue" gives
    // "Jazz_Blue". Without a category and with subtitle "Band" it gives "Blue - Band". With a null
    // or empty subtitle it is just "Blue".
    val trackName = if (categoryName != null) {
        "${categoryName}_${trackData.title}"
    } else {
        if (trackData.subtitle.isNullOrEmpty()) trackData.title else "${trackData.title} - ${trackData.subtitle}"
    }
    when (val res = this.download(trackData.uri, trackName)) {
        is Result.Data -> success(
            if (res.data == Uri.EMPTY) {
                trackData
            } else {
                // update track with local uri and title
                val newTrackName = if (categoryName != null) trackName else trackData.title
                trackData.copy(title = newTrackName,
                    uri = res.data, source = TrackSource.LOCAL
                )
            }
        )
        is Result.Failure -> fail(res.exception)
    }
}

/**
 * This variant uses the bare title as the download name, so the title is unchanged after a
 * successful download.
 */
suspend fun SdkDownloadManager.downloadTrackInternal(
    trackData: MusicLibraryTrack,
    success: (MusicLibraryTrack) -> Unit,
    fail: (TrackLoadingException) -> Unit
) {
    val trackName = trackData.title
    when (val res = this.download(trackData.uri, trackName)) {
        is Result.Data -> success(
            if (res.data == Uri.EMPTY) {
                trackData
            } else {
                trackData.copy(title = trackName, uri = res.data, trackSource = TrackSource.LOCAL)
            }
        )
        is Result.Failure -> fail(res.exception)
    }
}
