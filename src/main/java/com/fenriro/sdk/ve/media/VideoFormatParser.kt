/*
 * Derives MediaFormat values for video decoding. It maps a codec name to a mime type, splits
 * codec-specific data with the ExoPlayer AVC and HEVC parsers, and estimates the largest input
 * buffer size from frame size and codec.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaFormat

import com.google.android.exoplayer2.util.ParsableByteArray

import com.google.android.exoplayer2.video.AvcConfig
import com.google.android.exoplayer2.video.HevcConfig

internal object VideoFormatParser {

    /**
     * "h264" becomes "video/avc"; other names are only prefixed.
     */
    fun parseMime(codecName: String) = "video/" + codecName.replace("h264", "avc")

    fun parseCsd(mime: String, csd: ByteArray): List<ByteArray> {
        // If parsing throws, the raw csd is returned as a single entry.
        return runCatching {
            val bsCsd = ParsableByteArray(csd)
            when (mime) {
                MediaFormat.MIMETYPE_VIDEO_AVC -> AvcConfig.parse(bsCsd).initializationData
                MediaFormat.MIMETYPE_VIDEO_HEVC -> HevcConfig.parse(bsCsd).initializationData
                else -> listOf(csd)
            }
        }.getOrElse { listOf(csd) }
    }

    /**
     * Estimates the maximum input buffer size for the given mime type and frame size.
     */
    fun parseMaxInputSize(mime: String, width: Int, height: Int): Int {
        val base = width * height
        val (px, minCompressionRatio) = when (mime) {
            // AVC size is rounded up to 16×16 macroblocks: 1920×1080 gives 120 × 68 × 256 =
            // 2088960 pixels.
            MediaFormat.MIMETYPE_VIDEO_AVC -> ((width + 15) / 16) * ((height + 15) / 16) * 16 * 16 to 2
            MediaFormat.MIMETYPE_VIDEO_HEVC -> base to 4
            else -> base to 1
        }
        // Pixels × 3/2 is one YUV 4:2:0 frame, divided by the ratio, e.g. 2088960 × 3 / (2 × 2) =
        // 1566720.
        return (px * 3) / (minCompressionRatio * 2)
    }
}
