/*
 * Checks a local audio track step by step and returns the first failing result, or ACCEPTABLE. The
 * order is network URL, file URL, audio media type by path, and duration from the injected
 * extractor. A header audio format check follows for WAV files only.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUrl
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.WavHeaderReader
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Implementation of [TrackDataValidator] interface.
 *
 * Validates a local track file by its location, format and duration.
 */
internal class TrackDataValidatorImpl(
    private val audioDurationExtractor: DurationExtractor
) : TrackDataValidator {

    companion object {
        private const val WAV_EXTENSION = "wav"
    }

    override fun validateByUri(
        trackUri: Uri,
        minTrackDurationMs: Long
    ): TrackDataValidationResult {
        if (trackUri.isNetworkUrl()) {
            return TrackDataValidationResult.NETWORK_URL
        }

        if (!trackUri.isFileUrl()) {
            return TrackDataValidationResult.WRONG_PATH
        }
        // requireNotNull throws IllegalArgumentException if a file URI has no path. That exception
        // is not caught here.
        val path = requireNotNull(trackUri.path)
        if (SupportedMediaResourceType.findType(path) != SupportedMediaResourceType.AUDIO) {
            return TrackDataValidationResult.UNSUPPORTED_FORMAT
        }

        // IOException and IllegalArgumentException from extraction are logged and mapped to
        // BROKEN_FILE. Any other exception propagates.
        val durationMs = try {
            audioDurationExtractor.extractDurationMilliSec(path)
        } catch (e: IOException) {
            Log.w("TrackDataValidator", e)
            return TrackDataValidationResult.BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            Log.w("TrackDataValidator", e)
            return TrackDataValidationResult.BROKEN_FILE
        }

        // The minimum is inclusive: a 3000 ms track passes a 3000 ms minimum, and a 2999 ms track
        // does not.
        if (durationMs < minTrackDurationMs) {
            return TrackDataValidationResult.MIN_DURATION
        }

        // Lowercasing with a fixed locale makes "WAV" and "wav" match alike.
        val extension = File(path).extension.lowercase(Locale.ENGLISH)

        if (extension == WAV_EXTENSION) {
            // only WAV files with audio format 1 (PCM) are accepted
            val audioFormat = WavHeaderReader.read(path)?.audioFormat
            // An unreadable header gives null and is rejected the same way as a non-PCM format.
            if (audioFormat == null || audioFormat != 1.toShort()) {
                return TrackDataValidationResult.UNSUPPORTED_FORMAT
            }
        }
        return TrackDataValidationResult.ACCEPTABLE
    }
}
