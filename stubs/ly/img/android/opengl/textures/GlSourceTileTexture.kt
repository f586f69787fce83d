// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): the tiled source
// texture decodes its image source and hands regions of it to frame buffers.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect

open class GlSourceTileTexture : GlTexture() {
    private var source: ImageSource? = null
    private var onUpdate: (() -> Unit)? = null
    private var decoded: Bitmap? = null

    fun setOnUpdate(onUpdate: () -> Unit) {
        this.onUpdate = onUpdate
    }

    fun setSource(source: ImageSource?, fullResolution: Boolean) {
        this.source = source
        decoded = null
        onUpdate?.invoke()
    }

    fun hasSource(): Boolean = source != null

    /**
     * Draws the region (in source pixels) of the source into the target, scaled to the target's
     * size. Returns false while the source can't be read.
     */
    fun loadBufferedTexture(region: MultiRect, target: GlFrameBufferTexture, fullResolution: Boolean): Boolean {
        val bitmap = decoded ?: source?.bitmap?.also { decoded = it } ?: return false
        takeBitmap(bitmap)
        val left = region.left.toInt().coerceIn(0, width)
        val top = region.top.toInt().coerceIn(0, height)
        val regionWidth = region.width().toInt().coerceAtMost(width - left)
        val regionHeight = region.height().toInt().coerceAtMost(height - top)
        if (regionWidth <= 0 || regionHeight <= 0) return false
        val chunk = IntArray(regionWidth * regionHeight)
        for (y in 0 until regionHeight) {
            System.arraycopy(pixels, (top + y) * width + left, chunk, y * regionWidth, regionWidth)
        }
        target.draw(chunk, regionWidth, regionHeight)
        return true
    }
}
