// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): a texture is a
// block of ARGB pixels in memory; binding it to a slot makes it the image a program draws.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.canvas.GlObject

abstract class GlTexture : GlObject() {

    var width: Int = 0
        protected set
    var height: Int = 0
        protected set

    /** The pixels, row by row, ARGB. */
    var pixels: IntArray = IntArray(0)
        protected set

    val textureHandle: Int = nextHandle.incrementAndGet()

    var changeCount: Long = 0
        protected set

    open val isExternalTexture: Boolean
        get() = false

    /** Filter and wrap modes; kept for the record, the copy is always nearest. */
    fun setBehave(vararg behave: Int) {
        this.behave = behave
    }

    private var behave: IntArray = IntArray(0)

    /** Makes this texture the image of the given slot (GL_TEXTURE0 ...) for the next draw. */
    fun bindTexture(uniformHandle: Int, slot: Int) {
        bound.get()[slot] = this
    }

    protected fun setPixels(width: Int, height: Int, pixels: IntArray) {
        this.width = width
        this.height = height
        this.pixels = pixels
        changeCount++
    }

    /** Copies the pixels of the bitmap. */
    protected fun takeBitmap(bitmap: Bitmap) {
        val data = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(data, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        setPixels(bitmap.width, bitmap.height, data)
    }

    override fun onRelease() {
        pixels = IntArray(0)
    }

    companion object {
        private val nextHandle = AtomicInteger()
        internal val bound = ThreadLocal.withInitial { HashMap<Int, GlTexture>() }

        @JvmStatic
        val maxTextureSize: Int
            get() = 4096

        @JvmStatic
        val maxFrameBufferSize: Int
            get() = 4096

        /** The texture bound to the slot, if any. */
        @JvmStatic
        fun boundTo(slot: Int): GlTexture? = bound.get()[slot]

        /** Nearest-neighbour scale of a pixel block. */
        @JvmStatic
        fun scale(source: IntArray, sourceWidth: Int, sourceHeight: Int, width: Int, height: Int): IntArray {
            val result = IntArray(width * height)
            if (sourceWidth <= 0 || sourceHeight <= 0) return result
            for (y in 0 until height) {
                val sy = (y.toLong() * sourceHeight / height).toInt()
                for (x in 0 until width) {
                    result[y * width + x] = source[sy * sourceWidth + (x.toLong() * sourceWidth / width).toInt()]
                }
            }
            return result
        }
    }
}
