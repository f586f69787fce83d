/*
 * Wraps one GL program object built from vertex and fragment source, with helpers to look up
 * locations and set uniforms. The uniform setters act on whichever program is currently in use, so
 * use() must come before them; unuse() resets GL to no program.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.Keep;

import com.fenriro.sdk.core.gl.BnBGLUtils;

import java.io.Closeable;

@Keep
public class GLShaderProgram implements Closeable {
    private static final String TAG = "GLShaderProgram";

    private int mShaderProgram=0;

    /**
     * On a failed build the id stays 0 and only a log line reports it; nothing is thrown.
     */
    public GLShaderProgram(String vertexSource, String fragmentSource) {
        mShaderProgram = BnBGLUtils.loadProgram(vertexSource, fragmentSource);

        if (mShaderProgram == 0) {
            Log.e(TAG, "Unable to load shader program");
        }
    }

    public static void unuse() {
        GLES20.glUseProgram(0);
    }

    @Override
    public void close() {

        // Resetting the id to 0 makes a second close skip the delete.
        if (mShaderProgram != 0) {
            GLES20.glDeleteProgram(mShaderProgram);
            mShaderProgram = 0;
        }
    }

    public int getAttributeLocation(String name) {
        int location = GLES20.glGetAttribLocation(mShaderProgram, name);

        if (location == -1) {
            Log.e(TAG, "Unknown attribute name: " + name);
        }
        return location;
    }

    public int getProgramId() {
        return mShaderProgram;
    }

    /**
     * GL returns -1 for a name the program lacks or does not actively use, and it ignores uniform
     * calls with -1, so a wrong name shows up only in the log.
     */
    public int getUniformLocation(String name) {
        int location = GLES20.glGetUniformLocation(mShaderProgram, name);

        if (location == -1) {
            Log.e(TAG, "Unknown uniform name: " + name);
        }
        return location;
    }

    public void setUniformMat4(int location, float[] values, int offset) {
        GLES20.glUniformMatrix4fv(location, 1, false, values, offset);
    }

    public void setUniformTexture(int location, int unit) {
        GLES20.glUniform1i(location, unit);
    }

    public void setUniformVec2(int location, float x, float y) {
        GLES20.glUniform2f(location, x, y);
    }

    /**
     * Reads values[offset] and values[offset + 1].
     */
    public void setUniformVec2(int location, float[] values, int offset) {
        GLES20.glUniform2fv(location, 1, values, offset);
    }

    public void setUniformVec4(int location, float[] values, int offset) {
        GLES20.glUniform4fv(location, 1, values, offset);
    }

    public void use() {
        GLES20.glUseProgram(mShaderProgram);
    }
}
