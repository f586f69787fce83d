/*
 * Owns one 2D GL texture whose pixel format follows the component count, and uploads byte data
 * into it on a chosen texture unit. The unit and the sampler uniform default to 0 until
 * associateWithUniformAndTextureUnit sets them. bind and setTextureData both use them, and bind
 * also points that uniform of the program in use at the unit.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.annotation.Keep;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.io.Closeable;
import java.nio.ByteBuffer;

@Keep
public class GLTexture implements Closeable {
    /**
     * Indexed by component count minus one: 1 is luminance, 2 RG, 3 RGB and 4 RGBA.
     */
    private static final int[] TEXTURE_FORMATS = new int[] {
            GLES30.GL_LUMINANCE,
            GLES30.GL_RG,

            /* RGB24 */ GLES30.GL_RGB,
            /* RGBA32*/ GLES30.GL_RGBA,
    };

    private final int mGlFormat;
    private final int[] mTexture;
    private int mTextureUnitNumber = 0;
    private int mUniformLocation = 0;

    /**
     * A count outside 1 to 4 throws ArrayIndexOutOfBoundsException. Linear filtering and edge
     * clamping are set only when GL returned a nonzero texture name.
     */
    public GLTexture(int componentsNumber) {
        mGlFormat = TEXTURE_FORMATS[componentsNumber - 1];
        mTexture = new int[1];

        GLES30.glGenTextures(1, mTexture, 0);

        if (mTexture[0] != 0) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        }

        BnBGLUtils.checkGlErrorNoException("GLTexture");

        unbind();
    }

    /**
     * Unbinds from whichever unit is active, then selects unit 0 again.
     */
    public static void unbind() {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
    }

    public void associateWithUniformAndTextureUnit(int uniform, int textureUnit) {
        mUniformLocation = uniform;
        mTextureUnitNumber = textureUnit;
    }

    public void bind() {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + mTextureUnitNumber);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
        GLES20.glUniform1i(mUniformLocation, mTextureUnitNumber);
    }

    @Override
    public void close() {
        GLES30.glDeleteTextures(mTexture.length, mTexture, 0);
    }

    public int getTextureId() {
        return mTexture[0];
    }

    /**
     * rowStride goes to GL_UNPACK_ROW_LENGTH, which counts pixels, not bytes, and is reset to 0
     * afterwards so later uploads assume tightly packed rows. GL_RG gets the sized internal format
     * GL_RG8 because GLES 3.0 has no unsized RG internal format.
     */
    public void setTextureData(ByteBuffer buffer, int width, int height, int rowStride) {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + mTextureUnitNumber);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexture[0]);
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, rowStride);
        GLES20.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, mGlFormat == GLES30.GL_RG ? GLES30.GL_RG8 : mGlFormat, width, height, 0, mGlFormat, GLES30.GL_UNSIGNED_BYTE, buffer);
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, 0);
    }
}
