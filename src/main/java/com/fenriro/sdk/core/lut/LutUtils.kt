package com.fenriro.sdk.core.lut

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import java.nio.ByteBuffer
import kotlin.math.cbrt
import kotlin.math.roundToInt

/**
 * Colour lookup tables stored as pictures: side x side tiles of side x side pixels each (a
 * 512 x 512 picture holds a 64-side table, a 4096 x 64 strip too). Tile b holds blue level b, red
 * grows along x and green along y inside a tile.
 */
object LutUtils {

    /** The table side the picture holds, or 0 when its pixel count is no cube or its tiles don't fit. */
    @JvmStatic
    fun getLutSide(width: Int, height: Int): Int {
        val side = cbrt((width.toLong() * height).toDouble()).roundToInt()
        val fits = side > 0 && side.toLong() * side * side == width.toLong() * height &&
            width % side == 0 && height % side == 0
        return if (fits) side else 0
    }

    /** The picture's pixels as RGB bytes, row by row. */
    @JvmStatic
    fun packBitmapTo3ChBuffer(bitmap: Bitmap): ByteBuffer {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val buffer = ByteBuffer.allocateDirect(pixels.size * 3)
        for (pixel in pixels) {
            buffer.put((pixel shr 16 and 0xFF).toByte())
            buffer.put((pixel shr 8 and 0xFF).toByte())
            buffer.put((pixel and 0xFF).toByte())
        }
        buffer.rewind()
        return buffer
    }

    /** Reorders the packed picture into a 3D texture (red, green, blue axes) and returns its id. */
    @JvmStatic
    fun loadLUTTexture(buffer: ByteBuffer, width: Int, height: Int): Int {
        val side = getLutSide(width, height)
        require(side > 0) { "Wrong LUT size $width x $height" }
        val tilesPerRow = width / side
        val cube = ByteBuffer.allocateDirect(side * side * side * 3)
        for (b in 0 until side) {
            for (g in 0 until side) {
                for (r in 0 until side) {
                    val x = (b % tilesPerRow) * side + r
                    val y = (b / tilesPerRow) * side + g
                    val src = (y * width + x) * 3
                    cube.put(buffer.get(src)).put(buffer.get(src + 1)).put(buffer.get(src + 2))
                }
            }
        }
        cube.rewind()
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, textures[0])
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_WRAP_R, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES30.glTexImage3D(GLES30.GL_TEXTURE_3D, 0, GLES30.GL_RGB8, side, side, side, 0,
            GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, cube)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, 0)
        return textures[0]
    }
}
