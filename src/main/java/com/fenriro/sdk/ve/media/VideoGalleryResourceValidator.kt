/*
 * Classifies a gallery video URI as valid, unsupported or broken. It opens the URI with an
 * FFmpeg-based extractor, reads the track's mime type and frame size, and asks ExoPlayer's codec
 * utilities whether a decoder accepts that size. getValidationResult is the entry point and
 * memoizes per URI, while validateVideo also memoizes the decoder check per (mime, size) pair, so
 * files sharing a format skip the codec query. Both caches are plain mutable maps that live as
 * long as the instance.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.MediaValidationResultType.BROKEN_FILE
import com.fenriro.sdk.core.data.MediaValidationResultType.UNSUPPORTED_FORMAT
import com.fenriro.sdk.core.data.MediaValidationResultType.VALID_FILE
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.io.IOException

class VideoGalleryResourceValidator(
    private val context: Context
) : MediaDataGalleryValidator {
    /**
     * Keyed by VideoInfo value equality, so two different files with the same mime and size share
     * one entry; only VALID_FILE or UNSUPPORTED_FORMAT can be stored here, since an exception
     * inside getOrPut stores nothing.
     */
    private val videoInfoValidationResults = mutableMapOf<VideoInfo, MediaValidationResultType>()
    /**
     * Stores every outcome, including BROKEN_FILE, so a URI is never re-examined by this instance.
     */
    private val validationResults = mutableMapOf<Uri, MediaValidationResultType>()

    /**
     * Returns null only when the track has no mime string; a width or height of the wrong type
     * throws ClassCastException, which validateVideo maps to BROKEN_FILE.
     */
    private fun getVideoInfo(extractor: FFmpegMediaExtractor): VideoInfo? =
        extractor.getTrackFormat().run {
            val mime = getString(MediaFormat.KEY_MIME) ?: return null
            val width = getInteger(MediaFormat.KEY_WIDTH)
            val height = getInteger(MediaFormat.KEY_HEIGHT)
            return VideoInfo(mime, Size(width, height))
        }

    private fun validateVideo(uri: Uri): MediaValidationResultType {
        // A null instance is turned into an IOException so it takes the same BROKEN_FILE path as a
        // read failure.
        val instance = FFmpegMediaExtractor.getInstance(context, uri, true)
        return try {
            val extractor = when (instance) {
                null -> throw IOException("Failed to instantiate extractor")
                else -> instance
            }
            try {
                // Missing info, or a mime not classified as VIDEO, returns UNSUPPORTED_FORMAT at
                // once; the finally block still releases the extractor on that early return.
                val videoInfo = getVideoInfo(extractor)
                    ?.takeIf { info ->
                        SupportedMediaResourceType.findTypeByMimeType(info.mimeType) == SupportedMediaResourceType.VIDEO
                    }
                    ?: run {
                        Log.w(TAG, "Media = $uri is not supported: no info")
                        return UNSUPPORTED_FORMAT
                    }

                // Decoder capabilities are cached per mime type and size
                videoInfoValidationResults.getOrPut(videoInfo) {
                    when {
                        // Asks for a non-secure, non-tunneling decoder and checks only width and
                        // height, with -1.0 as the frame rate; no decoder for the mime makes the
                        // expression null, not true, so e.g. an unknown codec at 1920x1080 gives
                        // UNSUPPORTED_FORMAT.
                        MediaCodecUtil.getDecoderInfo(
                            videoInfo.mimeType,
                            false,
                            false
                        )?.isVideoSizeAndRateSupportedV21(
                            videoInfo.size.width,
                            videoInfo.size.height,
                            -1.0
                        ) == true -> VALID_FILE

                        else -> {
                            Log.w(TAG, "Media = $uri is not supported: no decoder")
                            UNSUPPORTED_FORMAT
                        }
                    }
                }
            } finally {
                extractor.release()
            }
        } catch (e: IOException) {
            Log.w(TAG, "Media = $uri is broken", e)
            BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Media = $uri is broken", e)
            BROKEN_FILE
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            Log.w(TAG, "Media = $uri is not supported: DecoderQueryException", e)
            UNSUPPORTED_FORMAT
        } catch (e: ClassCastException) {
            Log.w(TAG, "Media = $uri is broken", e)
            BROKEN_FILE
        }
    }

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        val startTime = SystemClock.elapsedRealtime()
        val result = when (uri) {
            // Uri.EMPTY is rejected without touching the cache or opening an extractor.
            Uri.EMPTY -> UNSUPPORTED_FORMAT
            else -> validationResults.getOrPut(uri) {
                validateVideo(uri)
            }
        }
        // The logged time covers cache hits too, so a cached lookup shows close to zero.
        Log.d(
            TAG,
            "Validate video = $uri, result = $result, time = ${SystemClock.elapsedRealtime() - startTime}"
        )
        return result
    }

    private companion object {
        private const val TAG = "MediaGalleryValidator"
    }

    /**
     * Data-class equality over mime and size is what lets it key the decoder cache.
     */
    data class VideoInfo(
        val mimeType: String,
        val size: Size
    )
}
