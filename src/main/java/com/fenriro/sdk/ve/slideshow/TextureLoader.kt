/*
 * Uploads one slide into a given texture and returns its size.
 */
package com.fenriro.sdk.ve.slideshow

import android.util.Size

import java.io.IOException

interface TextureLoader {
    @Throws(IOException::class)
    fun load(textureID: Int, scaler: Scaler): Size
}
