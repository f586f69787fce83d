/*
 * Draws one RGB texture as a quad covering the viewport, using a shader program chosen once in the
 * constructor: a 2D sampler, or an external OES sampler when externalTexture is true. The
 * constructor compiles the program, builds the position and texture-coordinate buffers and looks
 * up every location. Each draw then binds these, sets the matrices, flip and sampler, draws, and
 * unbinds them again. The shorter draw overloads pass identity matrices.
 */
package com.fenriro.sdk.core.gl.draw;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.effects.BaseRenderer;
import com.fenriro.sdk.core.gl.BnBGLUtils;

/**
 * Draws an RGB texture (2D, or external OES) over the whole viewport, with vertex and texture
 * matrices. With flip the picture is mirrored vertically.
 */
public class GLDrawTextureRGB implements TextureDrawerFormat {
    /**
     * uFlip scales only the y of each position, before the MVP matrix is applied: with -1 a vertex
     * at y = 1 moves to y = -1, so the picture is mirrored top to bottom.
     */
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
    private static final String FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * This differs from the 2D shader only in the extension and sampler type, so an instance draws
     * only the texture kind it was built for.
     */
    private static final String FRAGMENT_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final boolean mExternalTexture;
    private final int mProgram;
    private final int[] mVbo;
    private final int mPosition;
    private final int mTextureCoord;
    private final int mMVPMatrix;
    private final int mTexMatrix;
    private final int mFlip;
    private final int mSampler;
    /**
     * Used for both matrices by the short overloads, so positions and texture coordinates pass
     * through unchanged.
     */
    private final float[] mIdentity = BnBGLUtils.getIdentityMatrix();

    /**
     * GL calls are made here, so construction needs a current GL context.
     */
    public GLDrawTextureRGB(boolean externalTexture) {
        mExternalTexture = externalTexture;
        mProgram = BnBGLUtils.loadProgram(VERTEX, externalTexture ? FRAGMENT_EXT : FRAGMENT_2D);
        mVbo = BnBGLUtils.setupVertexTextureBuffers(BaseRenderer.RECTANGLE_VERTEX, BaseRenderer.RECTANGLE_TEXTURE_UV);
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        mFlip = GLES20.glGetUniformLocation(mProgram, "uFlip");
        mSampler = GLES20.glGetUniformLocation(mProgram, "sTexture");
    }

    public void draw(int texture) {
        draw(false, texture);
    }

    public void draw(boolean flip, int texture) {
        draw(flip, texture, mIdentity, mIdentity);
    }

    public void draw(boolean flip, int texture, @NonNull float[] vertexMatrix, @NonNull float[] textureMatrix) {
        GLES20.glUseProgram(mProgram);
        BnBGLUtils.setupVertexAttrib(mVbo[0], mPosition);
        BnBGLUtils.setupTextureAttrib(mVbo[1], mTextureCoord);
        GLES20.glUniformMatrix4fv(mMVPMatrix, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(mTexMatrix, 1, false, textureMatrix, 0);
        // Sets uFlip: true gives -1 (mirrored), false gives 1 (as drawn).
        GLES20.glUniform1f(mFlip, flip ? -1f : 1f);
        BnBGLUtils.setupSampler(0, mSampler, texture, mExternalTexture);
        // The four buffer vertices, as a triangle strip, make two triangles that fill the
        // rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the attributes and unbinding the program means a later drawer starts from no
        // program and no enabled arrays of this one.
        BnBGLUtils.disableVertexAttrib(mPosition, mTextureCoord);
        GLES20.glUseProgram(0);
    }

    /** Draws textures[0]; the colour format does not matter for an RGB texture. */
    @Override
    public void draw(int colorFormat, boolean flip, @NonNull int[] textures, @NonNull float[] vertexMatrix,
                     @NonNull float[] textureMatrix) {
        // Only textures[0] is read, so the array needs just one element.
        draw(flip, textures[0], vertexMatrix, textureMatrix);
    }

    @Override
    public void release() {
        // After this the program and buffers are gone, and draw must not be called again.
        BnBGLUtils.deletePrograms(mProgram);
        BnBGLUtils.deleteBuffers(mVbo);
    }
}
