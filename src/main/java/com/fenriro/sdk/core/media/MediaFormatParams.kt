/*
 * Describes a MediaFormat and finds an encoder for it among the given codecs, mainly to build a
 * one-line diagnostic text. exportCapabilitiesInfoText reads the mime, profile, bitrate and
 * i-frame interval from the format. It also names the first matching encoder that getCodecInfo
 * finds. Keys that are missing, cannot be read or are not available below Android Q show as
 * unknown or null instead of throwing.
 */
package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build

data class MediaFormatParams(val mediaFormat: MediaFormat,
                             val codecs: List<MediaCodecInfo>) {

    /**
     * A null bitrate gives unknown. Otherwise the bits are divided by 1024*1024 and printed with
     * two decimals, so 2097152 prints 2.00 Mbs.
     */
    private fun formatBitrateValue(bitrate: Int?): String {
        return when (bitrate) {
            null -> "unknown"
            else -> String.format("%.2f Mbs", bitrate.toFloat() / (1024 * 1024))
        }
    }

    private fun getCodecCapabilities(): MediaCodecInfo.CodecCapabilities? {
        val codecInfo = getCodecInfo()
        return codecInfo?.getCapabilitiesForType(mime)
    }

    /**
     * Returns the first encoder, in list order, whose capabilities for mime accept the whole
     * format. Decoders are skipped, a codec whose capability lookup throws is passed over, and no
     * match gives null.
     */
    private fun getCodecInfo(): MediaCodecInfo? {
        for (codecInfo in codecs) {
            if (!codecInfo.isEncoder) {
                continue
            }

            try {
                val capabilities = codecInfo.getCapabilitiesForType(mime)
                if (capabilities?.isFormatSupported(mediaFormat) == true) {
                    return codecInfo
                }
            } catch (e: Throwable) {
                // just ignore if get capabilities failed
            }
        }

        return null
    }

    val mime: String?
        get() = mediaFormat.getString(MediaFormat.KEY_MIME)

    /**
     * On Q and above the interval is read first as a float and then as an integer if the float
     * read fails or finds nothing, with -1 marking a missing key in both reads. Below Q it is
     * null.
     */
    private fun getIFrameInterval(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val iFrameInterval = try {
                mediaFormat.getFloat(MediaFormat.KEY_I_FRAME_INTERVAL, -1f)
            } catch (e: Throwable) {
                null
            }
            return when {
                iFrameInterval == null || iFrameInterval == -1f -> "unknown"
                else -> iFrameInterval.toString()
            }.takeIf { it != "unknown" } ?: run {
                val intIFrameInterval = try {
                    mediaFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL, -1)
                } catch (e: Throwable) {
                    null
                }
                when (intIFrameInterval) {
                    null, -1 -> "unknown"
                    else -> intIFrameInterval.toString()
                }
            }
        } else {
            return null
        }
    }

    val profile: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            when (val profile = mediaFormat.getInteger(MediaFormat.KEY_PROFILE, -1)) {
                -1 -> "unknown"
                else -> profile.toString()
            }
        } else {
            "unknown"
        }

    /**
     * On Q and above a missing key yields -1 rather than null, so the text export filters -1 out
     * before formatting.
     */
    val bitrate: Int?
        get() {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE, -1)
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
        }

    val exportCapabilitiesInfoText: String
        get() = StringBuilder().apply {
            getCodecCapabilities()
            val codecInfo = getCodecInfo()


            append("mime = $mime")
            append("; profile = $profile")
            append("; name = ${codecInfo?.name}")
            append("; i-frame-interval = ${getIFrameInterval()}")
            append("; bitrate = ${formatBitrateValue(bitrate?.takeIf { it != -1 })}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                append("; hardwareAccelerated = ${codecInfo?.isHardwareAccelerated}")
            }
        }.toString()
}
