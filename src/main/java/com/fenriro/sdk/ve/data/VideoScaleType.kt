package com.fenriro.sdk.ve.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a when over it is exhaustive; Parcelable, so it can be put in a Bundle or Intent.
 */
sealed class VideoScaleType : Parcelable {

    /**
     * Scale type in which the frame is uniformly resized until it fully fills the entire frame
     * and areas outside the frame appear cropped.
     */
    @Parcelize
    object CenterCrop : VideoScaleType()

    /**
     * Scale type in which the frame is resized uniformly so that it fits the frame along any one axis
     * (width or height according to the frame/video ratio).
     * Areas outside the frame don't appear at all and available areas may be filled with background.
     */
    @Parcelize
    data class CenterInside(val backgroundType: VideoBackgroundType): VideoScaleType()
}
