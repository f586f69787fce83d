/*
 * Holds a media source URI and its playback volume; EMPTY pairs Uri.EMPTY with the default full
 * volume.
 */
package com.fenriro.sdk.core.pip

import android.net.Uri
import androidx.annotation.FloatRange

data class PictureInPictureSourceParams(
    val uri: Uri,
    @FloatRange(from = 0.0, to = 1.0)
    var playbackVolume: Float = 1.0f
) {
    companion object {
        @JvmField
        val EMPTY = PictureInPictureSourceParams(uri = Uri.EMPTY)
    }
}
