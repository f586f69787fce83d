/*
 * Draws a full-screen quad with one shader program. The constructor compiles the program, uploads
 * the quad's position and UV buffers and looks up attribute and uniform locations once, and render
 * binds them, sets time, resolution and the source texture, calls the setupRender hook and draws.
 * Construction, rendering and release all issue GL calls, so each needs a current GL context on
 * the calling thread.
 */
package com.fenriro.sdk.core.effects;

import static android.opengl.GLES20.*;
import static com.fenriro.sdk.core.gl.BnBGLUtils.checkGlError;
import static com.fenriro.sdk.core.gl.BnBGLUtils.loadProgram;
import static com.fenriro.sdk.core.gl.BnBGLUtils.setupSampler;
import static com.fenriro.sdk.core.gl.BnBGLUtils.setupVertexTextureBuffers;

import android.util.Size;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

/**
 * Base class for effects that render a full-screen quad with a shader program.
 */
public abstract class BaseRenderer implements EffectRenderer {
    /**
     * Four corners in clip space, three floats each, ordered for GL_TRIANGLE_STRIP as bottom-left,
     * bottom-right, top-left, top-right.
     */
    public static final float[] RECTANGLE_VERTEX = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f};
    /**
     * One UV per vertex in the same order, mapping the quad's corners onto the texture's corners.
     */
    public static final float[] RECTANGLE_TEXTURE_UV = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};

    @NonNull
    private final Size mResolution;

    public final int mProgramHandle;

    private final int mAttributePosition;
    private final int mAttributeTextureUV;

    private final int mUniformSampler;
    private final int mUniformTime;
    private final int mUniformResolution;

    @NonNull
    public final int[] mVBO;
    private final int mVertexCount;

    public BaseRenderer(@NonNull String vertexShader, @NonNull String fragmentShader, @NonNull Size resolution) {
        mResolution = resolution;

        mProgramHandle = loadProgram(vertexShader, fragmentShader);

        // 12 floats divided by 3 per vertex gives 4 vertices for glDrawArrays.
        mVertexCount = RECTANGLE_VERTEX.length / 3;
        mVBO = setupVertexTextureBuffers(RECTANGLE_VERTEX, RECTANGLE_TEXTURE_UV);

        // glGetAttribLocation returns -1 when the shader has no such active attribute, and render
        // checks for that before binding.
        mAttributePosition = glGetAttribLocation(mProgramHandle, "position");
        mAttributeTextureUV = glGetAttribLocation(mProgramHandle, "texCoord");
        mUniformSampler = glGetUniformLocation(mProgramHandle, "iChannel0");
        mUniformTime = glGetUniformLocation(mProgramHandle, "iTime");
        mUniformResolution = glGetUniformLocation(mProgramHandle, "iResolution");

        checkGlError(" Load " + this);
    }

    /**
     * Subclasses overriding release must call this so the program and both buffers get deleted.
     */
    @CallSuper
    @Override
    public void release() {
        glDeleteProgram(mProgramHandle);
        glDeleteBuffers(mVBO.length, mVBO, 0);
    }

    @Override
    final public void render(int textureIndex, int mSampler2D, @Nullable FloatBuffer mTransform, float timestamp, float duration) {
        glUseProgram(mProgramHandle);
        // Stride 3 * 4 = 12 bytes of tightly packed floats; positions are read from mVBO[0] and
        // UVs from mVBO[1], the order in which they were passed to setupVertexTextureBuffers.
        if (mAttributePosition >= 0) {
            glBindBuffer(GL_ARRAY_BUFFER, mVBO[0]);
            glVertexAttribPointer(mAttributePosition, 3, GL_FLOAT, false, 3 * 4, 0);
            glEnableVertexAttribArray(mAttributePosition);
        }
        if (mAttributeTextureUV >= 0) {
            glBindBuffer(GL_ARRAY_BUFFER, mVBO[1]);
            glVertexAttribPointer(mAttributeTextureUV, 2, GL_FLOAT, false, 2 * 4, 0);
            glEnableVertexAttribArray(mAttributeTextureUV);
        }

        // A location of -1, for a uniform missing from the shader, makes these glUniform calls
        // no-ops under the GL rules, so no check is needed here.
        glUniform1f(mUniformTime, timestamp);
        glUniform2f(mUniformResolution, mResolution.getWidth(), mResolution.getHeight());

        setupSampler(0, mUniformSampler, textureIndex, false);

        // Subclasses set their own uniforms here, after the program is in use and the shared
        // uniforms are set, and before the draw.
        setupRender(timestamp);

        glDrawArrays(GL_TRIANGLE_STRIP, 0, mVertexCount);

        // Disabling the arrays and unbinding the buffer and program puts these bindings back to
        // defaults so the next renderer starts from a known state.
        if (mAttributePosition >= 0) {
            glDisableVertexAttribArray(mAttributePosition);
        }
        if (mAttributeTextureUV >= 0) {
            glDisableVertexAttribArray(mAttributeTextureUV);
        }

        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glUseProgram(0);
    }

    public void setupRender(float timestamp) {
    }
}
