/*
 * A GL program that redraws a premultiplied-alpha texture through a 4x4 color matrix plus an
 * offset. The vertex shader passes position and texture coordinates through. The fragment shader
 * samples the image, divides out alpha, applies the matrix and offset, clamps to 0..1 and
 * multiplies alpha back in. Uniform locations are looked up lazily and cached, and
 * onHandlesInvalid clears the cache. Because glUniform calls act on the program currently in use,
 * the setters must run while this program is active.
 */
package ly.img.android.pesdk.backend.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;

public abstract class GlProgramBase_FrameOpacity extends GlProgram{
    public GlProgramBase_FrameOpacity() {
        super(
            new GlVertexShader(
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "attribute vec4 a_backgroundTexCoord;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "varying vec2 v_backgroundTexCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                "}"
            ),
            new GlFragmentShader(
                "precision mediump float;\n" +
                "\n" +
                "uniform mediump #INPUT_TYPE u_image;\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                "\n" +
                "    color.rgb /= color.a; // Undo premultiply alpha\n" +
                "\n" +
                "    // Apply Color Matrix\n" +
                "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "    color.rgb *= color.a; // Do premultiply alpha\n" +
                "\n" +
                "    gl_FragColor = color;\n" +
                "}"
            )
        );
    }

    /**
     * A value of -1 means the location has not been looked up yet. Each setter fills its own
     * handle on first use.
     */
    private int u_colorMatrix_handle = -1;
    private int u_image_handle = -1;
    private int u_colorOffset_handle = -1;

    /**
     * Resetting all three handles makes the next setter call query getUniform again instead of
     * reusing stale locations.
     */
    @Override
    public void onHandlesInvalid() {
        u_colorMatrix_handle = -1;
        u_image_handle = -1;
        u_colorOffset_handle = -1;
    }

    /**
     * With transpose false the 16 floats are read column-major, and the shader's color * matrix
     * gives output channel i as the dot product of the color with elements 4i..4i+3. For example,
     * premultiplied (0.25,0.25,0.25,0.5) becomes (0.5,0.5,0.5,0.5); an identity matrix keeps it,
     * and it returns as (0.25,0.25,0.25,0.5).
     */
    public void setUniformColorMatrix(@Size(16) float[] matrix4x4) {
        if(u_colorMatrix_handle == -1) {
            u_colorMatrix_handle = getUniform("u_colorMatrix");
        }
        //noinspection ResourceType
        GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, matrix4x4, 0);
    }

    /**
     * The offset is added after the matrix and before the clamp, to unpremultiplied values. An r
     * of 0.1 raises red 0.5 to 0.6 before alpha is multiplied back in.
     */
    public void setUniformColorOffset(float r, float g, float b, float a) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        //noinspection ResourceType
        GLES20.glUniform4f(u_colorOffset_handle, r, g, b, a);
    }

    /**
     * Hands the cached location and texture unit 0 to the texture's own bindTexture.
     */
    public void setUniformImage(GlTexture texture) {
        if(u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }
        texture.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    }

    /**
     * Array form of the offset setter. It shares the same cached handle and reads four values
     * starting at index 0.
     */
    @SuppressWarnings("unused")
    public void setUniformColorOffset(@Size(4) float[] rgba) {
        if(u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        //noinspection ResourceType
        GLES20.glUniform4fv(u_colorOffset_handle, 1, rgba, 0);
    }
}
