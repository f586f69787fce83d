package com.fenriro.sdk.core.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.ext.isContentUrl
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * video picks whether the first "video/" or the first "audio/" track is measured.
 */
class DurationExtractor(val video: Boolean = true) {

    companion object {
        const val ZERO_DURATION = 0L
        const val TAG = "DurationExtractor"
        const val MIME_PREFIX_VIDEO = "video/"
        const val MIME_PREFIX_AUDIO = "audio/"

        /** Durations of content uris, shared by all extractors. */
        private val durationUsCache = java.util.concurrent.ConcurrentHashMap<CacheKey, Long>()
    }

    private fun extractDuration(extractor: MediaExtractor): Long {
        val mimePrefix = if (video) MIME_PREFIX_VIDEO else MIME_PREFIX_AUDIO

        val trackNum = selectTrack(extractor, mimePrefix)
        extractor.selectTrack(trackNum)
        val format = extractor.getTrackFormat(trackNum)

        // The declared track duration is used when present; otherwise the last sample time is
        // found by scanning.
        return if (format.containsKey(MediaFormat.KEY_DURATION)) {
            val duration = format.getLong(MediaFormat.KEY_DURATION)
            // The extractor is released on both paths, so this call owns it and it cannot be
            // reused afterwards.
            extractor.release()
            duration
        } else {
            // Seeking to the last sync sample first means only the tail of the file is walked.
            extractor.seekTo(Long.MAX_VALUE, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            var lastSampleTime = extractor.sampleTime

            while (extractor.advance()) {
                // Sample times need not arrive in increasing order, so the largest one seen is
                // kept.
                lastSampleTime = max(lastSampleTime, extractor.sampleTime)
            }
            extractor.release()
            lastSampleTime
        }
    }

    private fun extractDurationMicroSecInternal(
        context: Context,
        uri: Uri,
        headers: Map<String, String>? = null
    ): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, headers)
            return extractDuration(extractor)
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
    }

    /**
     * Returns the first track whose mime starts with prefix, or -1 when none does.
     */
    private fun selectTrack(extractor: MediaExtractor, prefix: String): Int {
        val numTracks = extractor.trackCount
        for (i in 0 until numTracks) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith(prefix) == true)
                return i
        }
        return -1
    }

    /**
     * Extract video duration in microseconds from the specified (local or remote) video.
     *
     * @param context The [Context] to use to resolve the Uri.
     * @param uri The Uri of the input video.
     * @param headers The headers to be sent together with the request for the data.
     *                Note that the cookies associated with the URI will be automatically
     *                stored in the [MediaExtractor] so there is no need to set the "Cookie"
     *                header here.
     *
     * @return the input video duration in microseconds.
     */
    fun extractDurationMicroSec(
        context: Context,
        uri: Uri,
        headers: Map<String, String>? = null
    ): Long {
        // Only content uris are cached, keyed by uri and media kind; other uris and the path
        // overload read the file every time, and a cached value is returned as is.
        return if (uri.isContentUrl()) {
            val key = CacheKey(uri, video)
            durationUsCache[key]
                ?: extractDurationMicroSecInternal(context, uri, headers).also { durationUs ->
                    durationUsCache[key] = durationUs
                }
        } else {
            extractDurationMicroSecInternal(context, uri, headers)
        }
    }

    /**
     * Extract video duration in microseconds from the specified (local or remote) video.
     *
     * @param path The full path to media file.
     *
     * @return the input video duration in microseconds.
     */
    fun extractDurationMicroSec(path: String): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            return extractDuration(extractor)
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
    }

    /**
     * Extract video duration in milliseconds from the specified (local or remote) video.
     *
     * @param context The [Context] to use to resolve the Uri.
     * @param uri The Uri of the input video.
     * @param headers The headers to be sent together with the request for the data.
     *                Note that the cookies associated with the URI will be automatically
     *                stored in the [MediaExtractor] so there is no need to set the "Cookie"
     *                header here.
     *
     * @return the input video duration in milliseconds.
     */
    fun extractDurationMilliSec(
        context: Context,
        uri: Uri,
        headers: Map<String, String>? = null
    ): Long {
        // Truncates toward zero, e.g. 1999999 µs gives 1999 ms.
        return TimeUnit.MICROSECONDS.toMillis(
            extractDurationMicroSec(
                context,
                uri,
                headers
            )
        )
    }

    /**
     * Extract video duration in milliseconds from the specified (local or remote) video.
     *
     * @param path The full path to media file.
     *
     * @return the input video duration in milliseconds.
     */
    fun extractDurationMilliSec(path: String): Long {
        return TimeUnit.MICROSECONDS.toMillis(extractDurationMicroSec(path))
    }
}
