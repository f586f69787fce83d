/*
 * Builds a one-line description of a codec's profile/level pairs and supported frame-rate range
 * for one MIME type.
 */
package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo

internal class MediaCodecInfoParams(private val mediaCodec: MediaCodecInfo, private val mimeType: String) {

    fun getInfoText(): String {
        return try {
            mediaCodec.getCapabilitiesForType(mimeType).let { mediaCodecCaps ->
                val profiles = mediaCodecCaps.profileLevels.map { buildInfoText(it) }
                val frameRates = mediaCodecCaps.videoCapabilities.supportedFrameRates.toString()
                "${mediaCodec.name}: profiles = $profiles; frameRates = $frameRates"
            }
        } catch (ex: IllegalArgumentException) {
            "${mediaCodec.name}. NO SUPPORT!"
        }
    }

    private fun buildInfoText(profileLevel: MediaCodecInfo.CodecProfileLevel): String =
        "profile = ${profileLevel.profile}, level = ${profileLevel.level}"
}
