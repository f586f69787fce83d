/*
 * Draws one decoded video frame into a viewport of fixed size. draw clears the viewport, then
 * drawBackground paints a blurred copy of the frame when the scale type is CenterInside with a
 * Blur background, and finally the frame itself is drawn with the vertex and texture matrices from
 * DecodeParams. The plain texture drawer is created with the object, while the blur drawer is
 * created only on first blur use. Any other scale or background type draws no background and only
 * logs a warning.
 */
package com.fenriro.sdk.ve.gl

import android.util.Log

import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.gl.draw.GlDrawTextureBlur
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.media.DecodeParams

class GlDrawVideoFrame(
    private val externalTexture: Boolean,
    private val drawWidth: Int,
    private val drawHeight: Int
) : ReleasableObject {

    companion object {
        private const val TAG = "GlDrawVideoFrame"
    }

    private val texDrawer = GLDrawTextureRGB(externalTexture)

    // Kept separately so release() can tell whether the blur drawer was ever created
    private val blurDrawerDelegate = lazy(LazyThreadSafetyMode.NONE) {
        GlDrawTextureBlur(externalTexture, drawWidth, drawHeight)
    }
    private val blurDrawer by blurDrawerDelegate

    private fun drawBackground(texId: Int, texTarget: Int, useExternalOES: Boolean, params: DecodeParams) {
        when (val scaleType = params.drawParams.scaleType) {
            is VideoScaleType.CenterInside -> {
                when (val backgroundType = scaleType.backgroundType) {
                    is VideoBackgroundType.Blur -> {
                        // The blur gets the background's percent and the centered matrices, not
                        // the vertex and texture matrices that texDrawer uses for the frame.
                        blurDrawer.draw(
                            texId,
                            texTarget,
                            backgroundType.percent,
                            useExternalOES,
                            params.centeredVertexMatrix,
                            params.centeredTextureMatrix
                        )
                    }

                    else -> {
                        Log.w(TAG, "Unhandled state - $backgroundType")
                    }
                }
            }

            else -> {
                Log.w(TAG, "Unhandled state - $scaleType")
            }
        }
    }

    fun draw(texId: Int, texTarget: Int, useExternalOES: Boolean, params: DecodeParams) {
        BnBGLUtils.frameViewportClear(texTarget, drawWidth, drawHeight)
        // The background is drawn before the frame so that the frame drawn next lands on top of
        // it.
        drawBackground(texId, texTarget, useExternalOES, params)
        texDrawer.draw(useExternalOES, texId, params.vertexMatrix, params.textureMatrix)
    }

    override fun release() {
        texDrawer.release()
        if (blurDrawerDelegate.isInitialized())
            blurDrawer.release()
    }
}
