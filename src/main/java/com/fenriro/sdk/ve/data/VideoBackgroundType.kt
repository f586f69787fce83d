package com.fenriro.sdk.ve.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What fills the draw area around a video scaled to fit inside it.
 */
sealed class VideoBackgroundType : Parcelable {

    @Parcelize
    object Black : VideoBackgroundType()

    /**
     * The frame itself, scaled to fill the area and blurred by [percent] (0..1).
     */
    @Parcelize
    data class Blur(val percent: Float) : VideoBackgroundType()
}
