// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): a frame buffer is a
// pixel block that programs draw into while it records.
package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.chunk.MultiRect

open class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GlTexture() {

    init {
        setPixels(width, height, IntArray(width * height))
    }

    /** The pixels copied out of the frame buffer. */
    class RawImage(val width: Int, val height: Int, val data: IntArray)

    fun changeSize(width: Int, height: Int) {
        if (width != this.width || height != this.height) {
            setPixels(width, height, IntArray(width * height))
        }
    }

    fun changeSize(texture: GlTexture) = changeSize(texture.width, texture.height)

    @JvmOverloads
    fun startRecord(clear: Boolean = false, clearColor: Int = 0) {
        if (clear) pixels.fill(clearColor)
        recording.get().addLast(this)
    }

    fun stopRecord() {
        val stack = recording.get()
        val index = stack.lastIndexOf(this)
        if (index >= 0) stack.removeAt(index)
        changeCount++
    }

    /** Puts pixels into this buffer, scaled to its size. */
    fun draw(source: IntArray, sourceWidth: Int, sourceHeight: Int) {
        System.arraycopy(scale(source, sourceWidth, sourceHeight, width, height), 0, pixels, 0, pixels.size)
        changeCount++
    }

    fun copyToRaw(): RawImage = RawImage(width, height, pixels.copyOf())

    /** Copies the part of the source texture within the rect, scaled to width x height. */
    fun copyChunkOf(source: GlTexture, rect: MultiRect, width: Int, height: Int) {
        changeSize(width, height)
        val left = rect.left.toInt().coerceIn(0, source.width)
        val top = rect.top.toInt().coerceIn(0, source.height)
        val chunkWidth = (rect.width().toInt()).coerceAtMost(source.width - left)
        val chunkHeight = (rect.height().toInt()).coerceAtMost(source.height - top)
        if (chunkWidth <= 0 || chunkHeight <= 0) return
        val chunk = IntArray(chunkWidth * chunkHeight)
        for (y in 0 until chunkHeight) {
            System.arraycopy(source.pixels, (top + y) * source.width + left, chunk, y * chunkWidth, chunkWidth)
        }
        draw(chunk, chunkWidth, chunkHeight)
    }

    companion object {
        internal val recording = ThreadLocal.withInitial { ArrayDeque<GlFrameBufferTexture>() }

        /** The frame buffer programs draw into now, if one records. */
        @JvmStatic
        fun currentTarget(): GlFrameBufferTexture? = recording.get().lastOrNull()

        @JvmStatic
        fun tempFrameBufferTexture(width: Int, height: Int): GlFrameBufferTexture =
            GlFrameBufferTexture(width, height).apply { setBehave(GLES20.GL_NEAREST) }
    }
}
