// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): an image texture
// holds the pixels of a bitmap.
package ly.img.android.opengl.textures

import android.graphics.Bitmap

open class GlImageTexture : GlTexture() {
    fun setBitmap(bitmap: Bitmap) = takeBitmap(bitmap)
}
