/*
 * Converts between the core TrackData and this module's DurationTrackData and MusicLibraryTrack.
 * Only the conversion into DurationTrackData can fail softly, returning null.
 */
package com.fenriro.sdk.audiobrowser.ext

import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.DurationExtractor
import java.util.UUID

private const val LOG_TAG = "TrackData"

@Throws
fun TrackData.toDurationTrackData(extractor: DurationExtractor): DurationTrackData? {
    // Any Throwable from reading the file or extracting its duration is logged and turned into
    // null, so callers must handle a missing result.
    return try {
        // toFile accepts only file-scheme uris and throws for any other scheme, which lands in the
        // catch below.
        val durationMilliSec = extractor.extractDurationMilliSec(localUri.toFile().path)
        DurationTrackData(
            id = this.id,
            title = this.title,
            uri = this.localUri,
            source = TrackSource.LOCAL,
            durationMs = durationMilliSec,
            fromMs = this.fromMs,
            toMs = this.toMs,
        )
    } catch (t: Throwable) {
        Log.w(LOG_TAG, "DurationExtractor exception: ${t.message}")
        null
    }
}

/**
 * A null subtitle becomes an empty string, because TrackData receives a non-null value here.
 */
fun DurationTrackData.toTrackData(): TrackData {
    return TrackData(
        id = this.id,
        title = this.title,
        localUri = this.uri,
        subtitle = this.subtitle ?: "",
        fromMs = this.fromMs,
        toMs = this.toMs
    )
}

/**
 * UUID.fromString throws IllegalArgumentException when the id is not in UUID form, and nothing
 * here catches it. The subtitle fills both subtitle and artist, and null values become empty
 * strings.
 */
fun MusicLibraryTrack.toTrackData(): TrackData {
    return TrackData(
        id = UUID.fromString(this.id),
        title = this.title,
        subtitle = this.subtitle ?: "",
        localUri = this.uri,
        fromMs = this.fromMs,
        toMs = this.toMs,
        coverUrl = this.imageUrl ?: "",
        artist = this.subtitle ?: "",
        sourceUrl = this.sourceUrl,
    )
}
