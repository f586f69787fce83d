/*
 * Supplies picture-in-picture sources backed by ExoPlayerPiPSource; the EglCore argument is
 * accepted but not passed on.
 */
package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSource

class ExoPlayerPictureInPictureProvider : PictureInPictureProvider {
    override fun providePictureInPictureVideoSource(
        context: Context,
        egl: EglCore
    ): PictureInPictureSource {
        return ExoPlayerPiPSource(context)
    }
}
