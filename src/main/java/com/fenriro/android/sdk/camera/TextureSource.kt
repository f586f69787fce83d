package com.fenriro.android.sdk.camera

import android.util.Size

/** A GL texture and its size: the camera picture the picture-in-picture player composes. */
class TextureSource(val textureId: Int, val size: Size)
