package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.VideoResolution

object VideoResolutionUtils {

    /**
     * @param sizeP height of the video in pixels
     */
    @JvmStatic
    fun anyBySize(sizeP: Int): VideoResolution {
        // Heights with no matching Exact entry fall back to Original.
        return VideoResolution.Exact.values().find { it.size == sizeP }
            ?: VideoResolution.Original
    }

    /**
     * @param sizeP height of the video in pixels
     */
    @JvmStatic
    fun findBitrate(sizeP: Int): Int {
        // -1 means no Exact entry has this height.
        return VideoResolution.Exact.values().find { it.size == sizeP }
            ?.bitrateBps
            ?: -1
    }

}
