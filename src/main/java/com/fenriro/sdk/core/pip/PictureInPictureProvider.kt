package com.fenriro.sdk.core.pip

import android.content.Context
import com.fenriro.sdk.core.gl.EglCore

/**
 * Makes the video source that plays a picture-in-picture video into textures of the given EGL
 * context (the camera records over it).
 */
interface PictureInPictureProvider {
    fun providePictureInPictureVideoSource(context: Context, egl: EglCore): PictureInPictureSource
}
