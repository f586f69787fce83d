/*
 * Applies a 3D colour lookup table to each frame on the GPU and blends the mapped colour with the
 * source colour by an adjustable intensity. Construction uploads the LUT buffer as a 3D texture
 * and precomputes the scale and offset that place colours on texel centres. setupRender then
 * pushes these uniforms and binds the LUT to texture unit 1 before each draw. release runs the
 * base cleanup first and then deletes the LUT texture.
 */
package com.fenriro.sdk.effects.ve.lut

import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size

import androidx.annotation.CallSuper

import com.fenriro.sdk.core.Intensive
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.lut.LutUtils

import java.nio.ByteBuffer

internal class LUTRenderer(
    buffer: ByteBuffer,
    width: Int,
    height: Int,
    lutSide: Int,
    resolution: Size,
) : BaseRenderer(VERTEX_SHADER, FRAG_3D_SHADER, resolution),Intensive {

    /**
     * Blend weight for the mapped colour: 1.0 outputs only the mapped colour and 0.0 outputs only
     * the source colour. It is changed through setIntensity and sent to the shader on every
     * setupRender.
     */
    private var lutIntensity = 1.0f

    private val mUniformTexture: Int = GLES20.glGetUniformLocation(mProgramHandle, "tex_lut")

    private val mUniformParams: Int = GLES20.glGetUniformLocation(mProgramHandle, "lut_sa")

    private val mUniformIntensity: Int =
        GLES20.glGetUniformLocation(mProgramHandle, "intensityPercent")

    private val mLutTextureID: Int

    private val mParam1: Float
    private val mParam2: Float

    init {
        // The buffer is rewound so the upload starts at position 0, because one LUTDrawable passes
        // the same buffer to every renderer it creates.
        buffer.rewind()
        mLutTextureID = LutUtils.loadLUTTexture(buffer, width, height)
        // For lutSide 16, the scale is 15/16 = 0.9375 and the offset is 0.5/16 = 0.03125. A colour
        // of 0.0 then samples at 0.03125, the centre of texel 0, and 1.0 samples at 0.96875, the
        // centre of texel 15.
        mParam1 = (lutSide.toFloat() - 1) / lutSide.toFloat()
        mParam2 = 0.5f / lutSide.toFloat()
        BnBGLUtils.checkGlError(" Load LUT ")
    }

    @CallSuper
    override fun release() {
        super.release()
        val hndls = IntArray(1)
        hndls[0] = mLutTextureID
        GLES20.glDeleteTextures(hndls.size, hndls, 0)
    }


    override fun setIntensity(lutIntensity: Float) {
        this.lutIntensity = lutIntensity
    }

    override fun setupRender(frameTime: Float) {
        GLES20.glUniform2f(mUniformParams, mParam1, mParam2)
        GLES20.glUniform1f(mUniformIntensity, lutIntensity)
        // The unit activated here and the value given to tex_lut must match. Otherwise the shader
        // samples whatever texture is bound on another unit.
        GLES20.glActiveTexture(GLES30.GL_TEXTURE1)
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, mLutTextureID)
        GLES20.glUniform1i(mUniformTexture, 1)
    }

    /**
     * The fragment shader receives mParam1 and mParam2 as lut_sa.x and lut_sa.y, and it mixes the
     * source and mapped colours linearly by intensityPercent.
     */
    companion object {
        /**
         * vertex shader
         */
        private const val VERTEX_SHADER = """#version 300 es                             
in vec3 position;                   
in vec2 texCoord;                   
out vec2 texCoordVarying;           
void main()                         
{                                   
gl_Position = vec4(position, 1.0);  
texCoordVarying = texCoord;         
}                                   
"""

        /**
         * fragment shader
         */
        private const val FRAG_3D_SHADER = """#version 300 es                                                                   
precision mediump float;                                                          
precision lowp sampler3D;                                                         
                                                                                  
uniform sampler3D tex_lut;                                                        
uniform sampler2D iChannel0;                                                      
                                                                                  
uniform vec2 lut_sa;                                                              
in vec2 texCoordVarying;                                                          
layout(location = 0) out vec4 F;                                                  
uniform float intensityPercent;                                                   
                                                                                  
void main() {                                                                     
   vec4 srcColor = texture(iChannel0, texCoordVarying);                           
   vec3 srcColorCoord = srcColor.rgb * lut_sa.x + lut_sa.y;                       
   vec4 mappedColor = texture(tex_lut, srcColorCoord).rgba;                       
   F = srcColor * (1.0 - intensityPercent) + mappedColor * intensityPercent;      
}                                                                                 
"""
    }
}
