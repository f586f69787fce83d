/*
 * Allocates and fills GL luminance textures for the planes of a decoded 4:2:0 frame, with the
 * layout read from DecodeParams. createTextureStorage must run first on the same textures, since
 * updateTexturesData only replaces their contents with glTexSubImage2D. Both pick the semi-planar
 * or planar layout from the color format, so textures must hold three names unless the format is
 * semi-planar.
 */
package com.fenriro.sdk.ve.media

import android.media.MediaCodecInfo
import android.opengl.GLES20
import java.nio.ByteBuffer

/**
 * Textures for the planes of decoded YUV 4:2:0 buffers: luma in textures[0]; chroma either
 * interleaved in textures[1] (semi-planar, as luminance-alpha) or as two planes in textures[1] and
 * textures[2].
 */
object MediaGLUtils {

    /**
     * Any color format other than COLOR_FormatYUV420SemiPlanar is handled as three separate
     * planes.
     */
    private fun isSemiPlanar(params: DecodeParams) =
        params.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar

    @JvmStatic
    fun createTextureStorage(params: DecodeParams, textures: IntArray) {
        val w = params.containerWidth
        val h = params.containerHeight
        allocate(textures[0], GLES20.GL_LUMINANCE, w, h)
        if (isSemiPlanar(params)) {
            // Chroma is halved each way, so a 1280x720 container gives a 640x360 texture with two
            // bytes per texel, one for each interleaved chroma value.
            allocate(textures[1], GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2)
        } else {
            allocate(textures[1], GLES20.GL_LUMINANCE, w / 2, h / 2)
            allocate(textures[2], GLES20.GL_LUMINANCE, w / 2, h / 2)
        }
    }

    @JvmStatic
    fun updateTexturesData(params: DecodeParams, textures: IntArray, buffer: ByteBuffer) {
        val w = params.containerWidth
        val h = params.containerHeight
        // Plane offsets are counted from the current position. For 1280x720, luma takes 921600
        // bytes from start and each chroma quarter takes 640*360 = 230400.
        val start = buffer.position()
        upload(textures[0], GLES20.GL_LUMINANCE, w, h, plane(buffer, start, w * h))
        // Integer halving means an odd width or height loses its last chroma column or row.
        val quarter = (w / 2) * (h / 2)
        if (isSemiPlanar(params)) {
            upload(textures[1], GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2, plane(buffer, start + w * h, quarter * 2))
        } else {
            upload(textures[1], GLES20.GL_LUMINANCE, w / 2, h / 2, plane(buffer, start + w * h, quarter))
            upload(textures[2], GLES20.GL_LUMINANCE, w / 2, h / 2, plane(buffer, start + w * h + quarter, quarter))
        }
        buffer.position(start)
    }

    /**
     * duplicate leaves the caller's position and limit alone, and slice gives a buffer that starts
     * at zero, so GL reads from the plane's offset.
     */
    private fun plane(buffer: ByteBuffer, offset: Int, size: Int): ByteBuffer =
        buffer.duplicate().apply {
            position(offset)
            limit(offset + size)
        }.slice()

    private fun allocate(texture: Int, format: Int, w: Int, h: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, w, h, 0, format, GLES20.GL_UNSIGNED_BYTE, null)
    }

    private fun upload(texture: Int, format: Int, w: Int, h: Int, data: ByteBuffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Alignment 1 makes GL read rows packed tightly. Without it, a row such as 639 bytes,
        // which is not a multiple of 4, would be read with padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, format, GLES20.GL_UNSIGNED_BYTE, data)
    }
}
