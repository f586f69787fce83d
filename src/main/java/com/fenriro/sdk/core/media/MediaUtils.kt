package com.fenriro.sdk.core.media

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat

object MediaUtils {

    /**
     * The frame rate of a video format, stored as an int or a float; -1 when missing or unreadable.
     */
    @JvmStatic
    fun extractMediaFrameRate(format: MediaFormat): Float = try {
        format.getInteger(MediaFormat.KEY_FRAME_RATE).toFloat()
    } catch (e: ClassCastException) {
        format.getFloat(MediaFormat.KEY_FRAME_RATE)
    } catch (e: RuntimeException) {
        -1f
    }

    /** One line per codec: its name, encoder or decoder, and the types it takes. */
    @JvmStatic
    fun buildSupportedMediaCodecsDebugText(codecList: MediaCodecList): String =
        codecList.codecInfos.joinToString(separator = "") { info ->
            "\n" + info.name + (if (info.isEncoder) " (encoder): " else " (decoder): ") +
                info.supportedTypes.joinToString()
        }

    /** Whether the encoder's capabilities take the format's size, frame rate and bit rate. */
    @JvmStatic
    fun checkVideoEncodingCapabilities(codec: MediaCodec, format: MediaFormat): Boolean {
        val mime = format.getString(MediaFormat.KEY_MIME) ?: return false
        val capabilities = try {
            codec.codecInfo.getCapabilitiesForType(mime)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return capabilities.isFormatSupported(format)
    }
}
