/*
 * Draws an RGB texture into its own offscreen frame buffer, reads it back as RGBA and converts
 * each pixel on the CPU into the caller's buffer. convert must run with the GL context that
 * created the frame buffer and the drawer current, and release frees both. From its position, the
 * output needs room for stride*height luma bytes plus stride*height/2 chroma bytes.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.media.ReleasableObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * Converts an RGB texture of [width] x [height] to YUV 4:2:0 (BT.601): the Y rows, each
 * `stride = width rounded up to 8` bytes long, then [height] / 2 chroma rows of the same stride
 * holding U in the first half and V in the second.
 */
class YUVConverter(private val width: Int, private val height: Int) : ReleasableObject {

    /**
     * Clearing the low three bits after adding 7 rounds up to a multiple of 8: width 721 gives
     * 728.
     */
    private val stride = (width + 7) and 0xFFFFFFF8.toInt()
    private val buffer = RenderBuffer.prepareFrameBuffer(width, height, false)
    private val drawer = GLDrawTextureRGB(false)
    /**
     * Four bytes per pixel for the RGBA readback, reused on every call.
     */
    private val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    fun convert(textureId: Int, output: ByteBuffer, vertexMatrix: FloatArray, textureMatrix: FloatArray) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.frameBufferId)
        GLES20.glViewport(0, 0, width, height)
        drawer.draw(false, textureId, vertexMatrix, textureMatrix)
        pixels.rewind()
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        // All writes are absolute, so the output's position does not move.
        val start = output.position()
        val uvStart = start + stride * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = (y * width + x) * 4
                val r = pixels.get(p).toInt() and 0xFF
                val g = pixels.get(p + 1).toInt() and 0xFF
                val b = pixels.get(p + 2).toInt() and 0xFF
                // Luma needs no clamp, because the weights sum to 1 and keep it within 0..255.
                output.put(start + y * stride + x, (0.299 * r + 0.587 * g + 0.114 * b).roundToInt().toByte())
                // Chroma comes from the top-left pixel of each 2x2 block, not from an average of
                // the four.
                if (y % 2 == 0 && x % 2 == 0) {
                    val row = uvStart + (y / 2) * stride
                    val u = (-0.169 * r - 0.331 * g + 0.5 * b + 128).roundToInt().coerceIn(0, 255)
                    val v = (0.5 * r - 0.419 * g - 0.081 * b + 128).roundToInt().coerceIn(0, 255)
                    output.put(row + x / 2, u.toByte())
                    // V starts half a stride into the row: with stride 728, U fills bytes 0..363
                    // and V starts at 364.
                    output.put(row + stride / 2 + x / 2, v.toByte())
                }
            }
        }
    }

    override fun release() {
        buffer.release()
        drawer.release()
    }
}
