/*
 * Static GLES helpers that the renderers call on their GL thread. loadProgram compiles two shader
 * stages through loadShader and links them. The buffer helpers copy float arrays into direct
 * buffers and GL array buffers, and then point vertex attributes at them. The texture helpers
 * create clamped, linearly filtered textures and fill them from bitmaps, and the framebuffer
 * helpers bind a target, set its viewport and clear it. No state is kept between calls; each call
 * works on the current context, and setupVertexAttrib, setupTextureAttrib and setupSampler leave
 * their objects bound for the draw that follows.
 */
package com.fenriro.sdk.core.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES helpers shared by the renderers: programs, buffers, textures, samplers and framebuffers.
 * Every call must run on a thread with a current GL context.
 */
public final class BnBGLUtils {
    private static final String TAG = "BnBGLUtils";

    private BnBGLUtils() {
    }

    /** Throws when GL reports an error. */
    public static void checkGlError(@NonNull String op) {
        // glGetError returns one pending error flag and clears it, so a single call may not report
        // every error queued by earlier GL calls.
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Logs a GL error instead of throwing. */
    public static void checkGlErrorNoException(@NonNull String op) {
        // Reads and clears the same flag as checkGlError, but a failure only reaches the log, so
        // the caller carries on drawing.
        final int error = getGlError(op);
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** The pending GL error (GL_NO_ERROR when there is none). */
    public static int getGlError(@NonNull String op) {
        return GLES20.glGetError();
    }

    /**
     * On a failed compile the info log is read before the shader is deleted, since it is gone
     * afterwards, and the exception carries it together with the stage type.
     */
    private static int loadShader(int type, @NonNull String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /** Compiles and links a program; throws with the GL log on failure. */
    public static int loadProgram(@NonNull String vertexShader, @NonNull String fragmentShader) {
        final int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        final int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Deleting right after the link is allowed because GL only flags attached shaders for
        // deletion and frees them together with the program, so the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // On a link failure the program is deleted before throwing, so the caller never receives
        // the id of a program that did not link.
        if (linked[0] != GLES20.GL_TRUE) {
            final String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    @NonNull
    public static FloatBuffer createFloatBuffer(@NonNull float[] values) {
        // Four bytes per float. The buffer is direct and in native byte order because GL reads it
        // as raw memory, and position(0) after the put lets GL read from the first value rather
        // than from the end.
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Uploads the values into the array buffer vbo. */
    public static void loadBufferData(int vbo, @NonNull float[] values) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        // The size is in bytes, values.length * 4; for example, the 8 floats of a quad's texture
        // coordinates give 32 bytes. GL_STATIC_DRAW marks data that is uploaded once and drawn
        // many times.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, values.length * 4, createFloatBuffer(values), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** A new array buffer holding the values. */
    public static int setupFloatBuffer(@NonNull float[] values) {
        final int[] vbo = new int[1];
        GLES20.glGenBuffers(1, vbo, 0);
        loadBufferData(vbo[0], values);
        return vbo[0];
    }

    /** Two array buffers: [0] the vertices, [1] the texture coordinates. */
    @NonNull
    public static int[] setupVertexTextureBuffers(@NonNull float[] vertices, @NonNull float[] textureCoords) {
        // Both ids come from one glGenBuffers call. Index 0 goes with setupVertexAttrib and index
        // 1 with setupTextureAttrib, matching their 3- and 2-float layouts.
        final int[] vbo = new int[2];
        GLES20.glGenBuffers(2, vbo, 0);
        loadBufferData(vbo[0], vertices);
        loadBufferData(vbo[1], textureCoords);
        return vbo;
    }

    /** Points attribute (3 floats a vertex) at the buffer. */
    public static void setupVertexAttrib(int vbo, int attribute) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        // The stride is 3 * 4 = 12 bytes (tightly packed x, y, z floats) and the offset is 0. The
        // buffer stays bound until disableVertexAttrib unbinds it after the draw.
        GLES20.glVertexAttribPointer(attribute, 3, GLES20.GL_FLOAT, false, 3 * 4, 0);
        GLES20.glEnableVertexAttribArray(attribute);
    }

    /** Points attribute (2 floats a vertex) at the buffer. */
    public static void setupTextureAttrib(int vbo, int attribute) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        // The stride is 2 * 4 = 8 bytes for each (s, t) pair.
        GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(attribute);
    }

    public static void disableVertexAttrib(@NonNull int... attributes) {
        // Pass every attribute enabled for the draw; the array buffer binding is cleared once,
        // after the loop.
        for (int attribute : attributes) {
            GLES20.glDisableVertexAttribArray(attribute);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** Binds the texture to the unit and the sampler uniform to that unit. */
    public static void setupSampler(int unit, int uniform, int texture, boolean external) {
        // Texture units are offsets from GL_TEXTURE0, so unit 1 selects GL_TEXTURE1. The sampler
        // uniform receives the unit number, not the texture id, and external picks the OES target
        // that a samplerExternalOES reads.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uniform, unit);
    }

    public static void setupBlend() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Non-premultiplied alpha blending: result = src * srcAlpha + dst * (1 - srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * The texture is configured and then unbound, which leaves the binding on that target at zero.
     * Linear filtering without mipmaps plus clamp-to-edge also lets GLES 2 accept non-power-of-two
     * sizes.
     */
    private static int createTexture(int target, int filter) {
        final int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(target, tex[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return tex[0];
    }

    /** A 2D texture with linear filtering and edge clamping. */
    public static int createTextureObject() {
        return createTexture(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR);
    }

    /** An external (OES) texture, as a SurfaceTexture needs. */
    public static int createExternalTextureObject() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR);
    }

    public static int makeTexture() {
        return createTextureObject();
    }

    /** Fills textures (three) with the Y, U and V plane textures. */
    public static void makeYUVTextures(@NonNull int[] textures) {
        // Creates one texture per slot of the array, whatever its length; FrameBundle passes
        // three.
        for (int i = 0; i < textures.length; i++) {
            textures[i] = createTexture(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR);
        }
    }

    /** Uploads the bitmap into the texture, optionally recycling the bitmap. */
    public static void loadTextureBitmap(int texture, @NonNull Bitmap bitmap, boolean recycle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Recycling comes after texImage2D has copied the pixels into GL, so this call no longer
        // needs the bitmap.
        if (recycle) {
            bitmap.recycle();
        }
    }

    /** Uploads the bitmap's red channel into the texture as a one-channel (luminance) texture. */
    public static void loadTexture1ch(int texture, @NonNull Bitmap bitmap, boolean recycle) {
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        final ByteBuffer data = ByteBuffer.allocateDirect(pixels.length);
        for (int pixel : pixels) {
            // Bitmap pixels are ARGB ints, so bits 16-23 hold the red byte. With one byte per
            // pixel, data is exactly width * height bytes long.
            data.put((byte) ((pixel >> 16) & 0xFF));
        }
        data.rewind();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows of one-byte texels are width bytes long (for example, 5 bytes for width 5), so the
        // default 4-byte row alignment would skew them. This setting stays in force for later
        // uploads on the context.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, bitmap.getWidth(), bitmap.getHeight(), 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /** A new texture holding the bitmap. */
    public static int loadTexture(@NonNull Bitmap bitmap) {
        final int texture = createTextureObject();
        loadTextureBitmap(texture, bitmap, false);
        return texture;
    }

    public static void bindFrameBuffer(@NonNull Size size, @NonNull RenderBuffer buffer) {
        // Uses size for the viewport rather than the dimensions stored in the buffer.
        frameViewportClear(buffer.getFrameBufferId(), size.getWidth(), size.getHeight());
    }

    public static void bindScreenFrameBuffer(@NonNull Size size) {
        frameViewportClear(0, size.getWidth(), size.getHeight());
    }

    public static void bindScreenFrameBuffer(@NonNull GlViewport viewport) {
        // Unlike frameViewportClear, this path does not set the clear colour, so the clear uses
        // whatever colour is current. The viewport may cover only part of the surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        viewport.setGLViewport();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Binds the framebuffer, sets a full viewport and clears it. */
    public static void frameViewportClear(int frameBuffer, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        // Transparent black, so areas that receive no drawing keep alpha 0.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @NonNull
    public static float[] getIdentityMatrix() {
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static void deletePrograms(@NonNull int... programs) {
        for (int program : programs) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static void deleteBuffers(@NonNull int... buffers) {
        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
    }

    public static void deleteTextures(@NonNull int... textures) {
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    public static void deleteVertexArrays(@NonNull int... arrays) {
        // glDeleteVertexArrays is a GLES 3 call, so the current context must be version 3 (see
        // EglCore.getGlVersion).
        GLES30.glDeleteVertexArrays(arrays.length, arrays, 0);
    }
}
