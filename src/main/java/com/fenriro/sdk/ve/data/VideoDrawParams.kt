package com.fenriro.sdk.ve.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a video is placed in the draw area.
 */
@Parcelize
data class VideoDrawParams(val scaleType: VideoScaleType) : Parcelable {
    companion object {
        @JvmField
        val DEFAULT = VideoDrawParams(VideoScaleType.CenterInside(VideoBackgroundType.Black))
    }
}
