package com.fenriro.sdk.core.gl.draw

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.media.ReleasableObject
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Needs GL context for instance
 */
class GlDrawTextureBlur(
    externalTexture: Boolean, private val drawWidth: Int, private val drawHeight: Int
) : ReleasableObject {

    /**
     * Only the first pass reads the caller's texture. Later passes read render-buffer textures
     * through last(). Without an external texture the list holds one drawer, and first() and
     * last() are the same.
     */
    private val drawers = listOfNotNull(
        if (externalTexture) GlDrawTextureBlurSinglePass(externalTexture) else null,
        GlDrawTextureBlurSinglePass(false)
    )
    private val defaultDrawer = GLDrawTextureRGB(false)

    /**
     * There are two buffers per downscale level, one for the horizontal pass and one for the
     * vertical.
     */
    private val renderBuffers =
        arrayOfNulls<RenderBuffer>(MAX_DOWNSCALES_COUNT * 2) // Local buffers to write intermediate pixels

    private val texelSize = FloatArray(2)

    /**
     * Blur as much as possible by halving the amount of pixels
     */
    private fun computeDownscalesCount(blurPercent: Float): Int {
        var downscalesCount = 1
        var effectiveDownscaleStep = blurPercent
        // For example, 0.5 gives 3 levels (0.5, 0.3, 0.1). The 0.01 margin keeps exact multiples
        // such as 0.4 at 2 levels despite float error. The result is capped at 5 levels.
        while (effectiveDownscaleStep - BLUR_DOWNSCALE_STEP_COUNT > 0.01) {
            downscalesCount++
            effectiveDownscaleStep -= BLUR_DOWNSCALE_STEP_COUNT
        }
        return downscalesCount.coerceAtMost(MAX_DOWNSCALES_COUNT)
    }

    private fun getGaussianKernel(blurPercent: Float): GaussianBlurComputation.Result? {
        // For example, 0.5 gives 8 steps and a 31-tap kernel. Values that round to 0 are raised to
        // 1 step, which gives 3 taps.
        val stepCount = (GaussianBlurComputation.MAX_STEP_COUNT * blurPercent)
        val kernelSize =
            GaussianBlurComputation.computeKernelSize(stepCount.roundToInt().coerceAtLeast(1))

        // The cache is shared by all instances because a kernel depends only on its size. A null
        // result is not cached.
        if (kernelSize !in cachedGaussianKernels) {
            cachedGaussianKernels[kernelSize] =
                GaussianBlurComputation.generateGaussKernelWeightsAndOffsets(kernelSize)
                    ?: return null
        }
        return cachedGaussianKernels[kernelSize]
    }

    /**
     * @param textureMatrix Texture matrix to be applied to textureId
     * @param vertexMatrix Matrix to be applied to the vertexes forming the rectangle for the textureId
     */
    fun draw(
        textureId: Int,
        framebufferId: Int,
        blurPercent: Float,
        invert: Boolean = false,
        vertexMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = BnBGLUtils.getIdentityMatrix()
    ) {
        val downscalesCount = computeDownscalesCount(blurPercent)
        // Nothing is drawn when no kernel can be built.
        val gaussianKernel = getGaussianKernel(blurPercent) ?: return

        val renderPassesCount = 2 * downscalesCount // x2 for H and V passes

        for (renderPassIdx in 0 until renderPassesCount) {
            val buffer = getBuffer(renderPassIdx)
            BnBGLUtils.frameViewportClear(buffer.frameBufferId, buffer.width, buffer.height)

            // Even indices blur horizontally and odd ones vertically. The texel step is measured
            // in the target buffer's pixels, with zero on the other axis.
            val isVerticalPass = renderPassIdx % 2 != 0
            texelSize[0] = if (isVerticalPass) 0f else 1f / buffer.width
            texelSize[1] = if (isVerticalPass) 1f / buffer.height else 0f
            if (renderPassIdx == 0) { // first pass: pass original textureId to drawer
                drawers.first().draw(
                    textureId,
                    texelSize,
                    gaussianKernel.weights,
                    gaussianKernel.offsets,
                    invert,
                    vertexMatrix,
                    textureMatrix
                )
            } else { // any pass other than the first draws as input the previous texture
                // Invert and the matrices apply only to the first pass. Later passes use the
                // drawer's defaults.
                drawers.last().draw(
                    getBuffer(renderPassIdx - 1).textureId,
                    texelSize,
                    gaussianKernel.weights,
                    gaussianKernel.offsets,
                    false,
                )
            }
        }

        // Bind the original framebuffer and viewport and draw the final texture at original texture resolution
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
        GLES20.glViewport(0, 0, drawWidth, drawHeight)
        // amount of passes is even but we want to draw last buffer -1
        defaultDrawer.draw(getBuffer(renderPassesCount - 1).textureId)
    }

    fun getBuffer(idx: Int): RenderBuffer {
        val current = renderBuffers[idx]
        // Both buffers of a level share a ratio: indices 0 and 1 use 1/2, and 2 and 3 use 1/4. For
        // example, a width of 1080 at indices 4 and 5 gives 135.
        val ratio = 2.0.pow((idx / 2) + 1).toInt()
        val requiredWidth = drawWidth / ratio
        val requiredHeight = drawHeight / ratio
        // Buffers are created on first use and rebuilt whenever their size no longer matches.
        if (current == null || current.width != requiredWidth || current.height != requiredHeight) {
            current?.release()
            renderBuffers[idx] =
                RenderBuffer.prepareFrameBuffer(requiredWidth, requiredHeight)
        }
        return requireNotNull(renderBuffers[idx])
    }

    override fun release() {
        renderBuffers.forEachIndexed { index, renderBuffer ->
            renderBuffer?.release()
            renderBuffers[index] = null
        }
        drawers.forEach { it.release() }
        defaultDrawer.release()
    }

    companion object {
        private const val BLUR_DOWNSCALE_STEP_COUNT = 0.2f
        /**
         * ceil(1 / 0.2) gives 5 levels, so 10 buffers.
         */
        private val MAX_DOWNSCALES_COUNT = ceil(1f / BLUR_DOWNSCALE_STEP_COUNT).toInt()

        private val cachedGaussianKernels =
            mutableMapOf<Int, GaussianBlurComputation.Result>()
    }
}
