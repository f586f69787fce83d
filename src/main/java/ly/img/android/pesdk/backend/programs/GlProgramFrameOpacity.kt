/*
 * Applies an Android-style 4x5 color matrix to every pixel of a texture on the GPU. The shader
 * first divides RGB by alpha to undo premultiplication, then applies the matrix and offset, clamps
 * to 0..1, and multiplies RGB by alpha again. The annotation generates the base class from these
 * shaders, and the subclass turns a ColorMatrix into the matrix and offset uniforms.
 */
package ly.img.android.pesdk.backend.programs

import android.graphics.ColorMatrix

import androidx.annotation.WorkerThread

import ly.img.android.pesdk.annotations.gl.GlProgramCreate

@GlProgramCreate(
    create = "GlProgramBase_FrameOpacity",
    fragmentShaderCode =
"""
        precision mediump float;

        uniform mediump #INPUT_TYPE u_image;
        uniform mat4 u_colorMatrix;
        uniform vec4 u_colorOffset;
        
        varying vec2 v_texCoord;
        
        void main() {
            vec4 color = texture2D(u_image, v_texCoord);
        
            color.rgb /= color.a; // Undo premultiply alpha
        
            // Apply Color Matrix
            color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);
        
            color.rgb *= color.a; // Do premultiply alpha
        
            gl_FragColor = color;
        }
    """,
    vertexShaderCode =
"""
        attribute vec4 a_position;
        attribute vec4 a_texCoord;
        attribute vec4 a_backgroundTexCoord;
        
        varying vec2 v_texCoord;
        varying vec2 v_backgroundTexCoord;
        
        void main() {
            gl_Position = a_position;
            v_texCoord = a_texCoord.xy;
            v_backgroundTexCoord = a_backgroundTexCoord.xy;
        }
    """
)
@WorkerThread
class GlProgramFrameOpacity : GlProgramBase_FrameOpacity() {


    /**
     * Reused buffer holding the 16 matrix entries without the offset column, so each call
     * overwrites all of it.
     */
    private val colorValues = FloatArray(4 * 4)

    /**
     * Map the Android ColorMatrix transformation
     */
    fun setAndroidColorMatrix(matrix: ColorMatrix) {
        // ColorMatrix.array is 20 floats, row-major, 4 rows of 5, where index 5*r+4 is row r's
        // offset.
        val array = matrix.array

        // x,y,z,w = rows of origin matrix
        //    x      y      z      w
        // ----   ----   ----   ----   ----
        // | 00     01     02     03 |   0  \
        // | 05     06     07     08 |   1  |
        // | 10     11     12     13 |   2  |- Matrix
        // | 15     16     17     18 |   3  |
        // ----   ----   ----   ----   ---- /
        // | 4      9      14     19 |   0  \- Offset

        System.arraycopy(array, 0, colorValues,  0,  4) // Set x row
        // Source rows step by 5 but target rows by 4, which skips each offset entry; here source
        // 5..8 fills target 4..7.
        System.arraycopy(array, 5, colorValues,  4,  4) // Set y row
        System.arraycopy(array, 10, colorValues,  8,  4) // Set z row
        // The skipped offsets at 4, 9, 14 and 19 are divided by 255 because they are in 0..255
        // units while the shader works in 0..1, so 51 becomes 0.2.
        System.arraycopy(array, 15, colorValues, 12,  4) // Set w row

        // Set matrix
        setUniformColorMatrix(colorValues)

        // Set offset
        setUniformColorOffset(
                array[4] / 255f,
                array[9] / 255f,
                array[14] / 255f,
                array[19] / 255f
        )
    }

}
