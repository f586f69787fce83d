/*
 * Converts a YUV 4:2:0 frame, held in plane textures, to RGB in a fragment shader while drawing a
 * quad that covers the viewport. One program, one pair of vertex buffers and all locations are set
 * up in the constructor. draw checks whether the colour format is semi-planar, sets a uniform so
 * the shader reads V from the right place, and binds the plane textures to the three samplers.
 * Vertex handling, flip and clean-up work as in the RGB drawer.
 */
package com.fenriro.sdk.core.gl.draw;

import android.media.MediaCodecInfo;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.effects.BaseRenderer;
import com.fenriro.sdk.core.gl.BnBGLUtils;

/**
 * Draws a YUV 4:2:0 frame given as plane textures over the whole viewport, converting to RGB
 * (BT.601). For the semi-planar colour format textures[1] holds interleaved U and V (as luminance
 * and alpha); otherwise textures[1] and textures[2] hold U and V.
 */
public class GLDrawTextureYUV implements TextureDrawerFormat {
    private static final String VERTEX =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform float uFlip;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * vec4(aPosition.x, aPosition.y * uFlip, aPosition.zw);\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * With uSemiPlanar 1, v comes from the alpha of the sU texture; with 0, it comes from the red
     * of sV. u is always the red of sU. Both are centred by subtracting 0.5, so y 0.5 with u and v
     * samples of 0.5 gives grey (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sY;\n" +
            "uniform sampler2D sU;\n" +
            "uniform sampler2D sV;\n" +
            "uniform float uSemiPlanar;\n" +
            "void main() {\n" +
            "    float y = texture2D(sY, vTextureCoord).r;\n" +
            "    vec4 uv = texture2D(sU, vTextureCoord);\n" +
            "    float u = mix(uv.r, uv.r, uSemiPlanar) - 0.5;\n" +
            "    float v = mix(texture2D(sV, vTextureCoord).r, uv.a, uSemiPlanar) - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    private final int mProgram;
    private final int[] mVbo;
    private final int mPosition;
    private final int mTextureCoord;
    private final int mMVPMatrix;
    private final int mTexMatrix;
    private final int mFlip;
    private final int mSemiPlanar;
    /**
     * Locations of sY, sU and sV, in that order, matching textures[0], [1] and [2] in the
     * non-semi-planar case.
     */
    private final int[] mSamplers = new int[3];

    public GLDrawTextureYUV() {
        mProgram = BnBGLUtils.loadProgram(VERTEX, FRAGMENT);
        mVbo = BnBGLUtils.setupVertexTextureBuffers(BaseRenderer.RECTANGLE_VERTEX, BaseRenderer.RECTANGLE_TEXTURE_UV);
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        mFlip = GLES20.glGetUniformLocation(mProgram, "uFlip");
        mSemiPlanar = GLES20.glGetUniformLocation(mProgram, "uSemiPlanar");
        mSamplers[0] = GLES20.glGetUniformLocation(mProgram, "sY");
        mSamplers[1] = GLES20.glGetUniformLocation(mProgram, "sU");
        mSamplers[2] = GLES20.glGetUniformLocation(mProgram, "sV");
    }

    /** The flag of the RGB drawer's constructor; YUV planes are always 2D textures. */
    public GLDrawTextureYUV(boolean externalTexture) {
        // The flag is ignored. Plane textures are bound as 2D, as shown by the false passed to
        // setupSampler in draw.
        this();
    }

    @Override
    public void draw(int colorFormat, boolean flip, @NonNull int[] textures, @NonNull float[] vertexMatrix,
                     @NonNull float[] textureMatrix) {
        // Only COLOR_FormatYUV420SemiPlanar counts as semi-planar. Any other colour format is read
        // as three separate planes.
        final boolean semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        GLES20.glUseProgram(mProgram);
        BnBGLUtils.setupVertexAttrib(mVbo[0], mPosition);
        BnBGLUtils.setupTextureAttrib(mVbo[1], mTextureCoord);
        GLES20.glUniformMatrix4fv(mMVPMatrix, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(mTexMatrix, 1, false, textureMatrix, 0);
        GLES20.glUniform1f(mFlip, flip ? -1f : 1f);
        // Tells the shader where to read V (see the fragment shader).
        GLES20.glUniform1f(mSemiPlanar, semiPlanar ? 1f : 0f);
        for (int i = 0; i < 3; i++) {
            // For semi-planar input the loop binds textures[0], textures[1], textures[1], so a
            // two-element array is enough. Otherwise it binds textures[0], [1] and [2], and the
            // array needs three.
            BnBGLUtils.setupSampler(i, mSamplers[i], textures[semiPlanar && i == 2 ? 1 : i], false);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Leaves no program bound and none of this drawer's attributes enabled for the next
        // drawer.
        BnBGLUtils.disableVertexAttrib(mPosition, mTextureCoord);
        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        // Frees the program and buffers, but not the plane textures, which this class only binds.
        BnBGLUtils.deletePrograms(mProgram);
        BnBGLUtils.deleteBuffers(mVbo);
    }
}
