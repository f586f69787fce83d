package com.fenriro.sdk.ve.data.aspect

import android.os.Parcelable
import com.fenriro.sdk.core.AspectRatio

/**
 * An aspect the editor offers for the output video.
 */
interface AspectSettings : Parcelable {
    val aspectRatio: AspectRatio
}
