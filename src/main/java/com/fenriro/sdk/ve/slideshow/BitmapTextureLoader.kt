/*
 * Uploads an in-memory slide into a GL texture, rescaling it first only when its size differs from
 * the video size.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils

internal class BitmapTextureLoader(
    private val slide: Bitmap,
    private val videoSize: Size
) : TextureLoader {

    override fun load(texId: Int, scaler: Scaler): Size {
        // Trim to video stream size
        if (slide.width == videoSize.width && slide.height == videoSize.height) {
            BnBGLUtils.loadTextureBitmap(texId, slide, false)
        } else {
            // The slide is never recycled here, so it stays usable after loading.
            val scaled = scaler.scale(videoSize, slide, false)
            BnBGLUtils.loadTextureBitmap(texId, scaled, true)
        }
        // Reports the slide's own size, not the uploaded size.
        return Size(slide.width, slide.height)
    }
}
