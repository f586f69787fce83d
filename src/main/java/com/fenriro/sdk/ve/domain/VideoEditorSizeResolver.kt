/*
 * Resolves output video dimensions by first capping an exact resolution according to the license,
 * then deriving an even width and height for an aspect ratio. Both resolveSize overloads end in
 * provideForAspect, but the Int overload skips the license cap.
 */
package com.fenriro.sdk.ve.domain

import android.util.Size

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.getForOrientation
import com.fenriro.sdk.core.isVerticalOrientation
import com.fenriro.sdk.core.license.FenriroLicenseManager

import kotlin.math.roundToInt

internal class VideoEditorSizeResolver(
    private val aspectRatioProvider: AspectRatioProvider
) : MediaSizeResolver {

    /**
     * Read from the license on every access, so later calls reflect a changed license.
     */
    private val supportsFHD: Boolean get() = FenriroLicenseManager.license.supportsFHD

    override fun resolveResolution(resolution: VideoResolution.Exact): VideoResolution.Exact {
        return resolveByToken(resolution)
    }

    override fun resolveSize(resolution: Int, aspectRatio: AspectRatio): Size {
        return provideForAspect(resolution, aspectRatio)
    }

    override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio): Size {
        val maxRes = resolveByToken(resolution).size
        return provideForAspect(maxRes, aspectRatio)
    }

    // Without FHD support in the license, resolution is capped at HD
    private fun resolveByToken(resolution: VideoResolution.Exact): VideoResolution.Exact {
        val resolutionFromToken =
            if (!supportsFHD && resolution > VideoResolution.Exact.HD) {
                VideoResolution.Exact.HD
            } else resolution
        return resolutionFromToken
    }

    private fun provideForAspect(size: Int, aspectRatio: AspectRatio): Size {
        // A zero aspect falls back to the provider's current aspect.
        var aspect = aspectRatio.aspect.takeIf { it != 0.0 } ?: aspectRatioProvider.provide().aspect

        // Fallback computed only when it is needed: the provider's ratio, turned to match this
        // ratio's orientation, is resolved recursively with the same size.
        val loadableSize = lazy(LazyThreadSafetyMode.NONE) {
            val overriddenAspect = aspectRatioProvider.provide().getForOrientation(
                aspectRatio.isVerticalOrientation()
            )
            provideForAspect(size, overriddenAspect)
        }

        var w: Int
        var h: Int
        when {
            aspect <= 0.5 -> {
                // 1:2
                w = (loadableSize.value.height * aspect).roundToInt()
                h = loadableSize.value.height
            }
            // For portrait below 1, size is the width, e.g. size 720 at aspect 0.5625 gives
            // 720x1280.
            aspect < 1 -> {
                w = size
                h = (size / aspect).roundToInt()
            }
            aspect >= 2 -> {
                // 2:1
                w = loadableSize.value.width
                h = (w / aspect).roundToInt()
            }
            else -> {
                w = (size * aspect).roundToInt()
                h = size
            }
        }

        // Odd sides are raised by one, e.g. 405 becomes 406.
        w = scaleToEven(w)
        h = scaleToEven(h)

        val result = Size(w, h)
        // A zero side, possible with a tiny size, falls back to the lazily computed size.
        return if (result.width == 0 || result.height == 0) { loadableSize.value } else result
    }

    private fun scaleToEven(value: Int): Int =
        if (value % 2 == 1) value + 1 else value
}
