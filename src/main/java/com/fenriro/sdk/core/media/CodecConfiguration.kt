/*
 * Offers three codec tiers: findCodec picks HEVC or AVC_PROFILES from the caller's preference, and
 * switchToFallback steps down one tier per call, HEVC to AVC_PROFILES to BASELINE.
 */
package com.fenriro.sdk.core.media

import android.media.MediaFormat

internal enum class CodecConfiguration {
    HEVC, AVC_PROFILES, BASELINE;

    fun getAvailableTypes(): Array<CodecType> = when (this) {
        HEVC -> CodecType.values()
        // Every type except the HEVC one
        AVC_PROFILES -> (CodecType.values().toList() - CodecType.H265_MAIN).toTypedArray()
        // The last tier offers only the single fallback type.
        BASELINE -> arrayOf(CodecType.H264_BASELINE_FALLBACK)
    }

    fun getSupportedMimeTypes(): Array<String> {
        return when (this) {
            // Only HEVC lists the HEVC MIME type, alongside AVC; other tiers list AVC alone.
            HEVC -> arrayOf(MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC)
            else -> arrayOf(MediaFormat.MIMETYPE_VIDEO_AVC)
        }
    }

    companion object {

        @JvmStatic
        fun findCodec(preferHEVC: Boolean): CodecConfiguration {
            return if (preferHEVC) {
                HEVC
            } else {
                AVC_PROFILES
            }
        }

        @JvmStatic
        fun switchToFallback(configuration: CodecConfiguration): CodecConfiguration {
            return when (configuration) {
                HEVC -> {
                    AVC_PROFILES
                }
                AVC_PROFILES -> {
                    BASELINE
                }
                // BASELINE is the floor and returns itself, so repeated fallbacks stop changing
                // the result.
                BASELINE -> {
                    configuration
                }
            }
        }
    }
}
