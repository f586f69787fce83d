package com.fenriro.sdk.core.gl.draw

import kotlin.math.exp
import kotlin.math.sqrt

internal object GaussianBlurComputation {

    const val MAX_STEP_COUNT = 16

    fun computeKernelSize(stepCount: Int): Int {
        // For example, 16 steps give 63 taps. For stepCount ≥ 1 the size is odd and size / 2 + 1 =
        // 2 * stepCount is even, which satisfies both checks in
        // generateGaussKernelWeightsAndOffsets.
        return (stepCount * 4) - 1
    }

    private fun generateSeparableGaussKernel(sigma: Double, kernelSize: Int): FloatArray {
        val kernel = FloatArray(kernelSize)
        val half = kernelSize / 2
        // calculate the base coef
        val s = sigma * sigma
        val a = 2.0 * Math.PI * s
        val nn = half * half
        // init the local kernel
        for (i in kernel.indices) {
            val x = i - half
            // Adding half² scales every tap by the same factor, and the normalization below
            // cancels it. The sqrt halves the exponent, so the curve has variance 2 * sigma².
            kernel[i] = sqrt(exp(-0.5 * (x * x + nn) / s) / a).toFloat()
        }
        // normalize
        val sum = kernel.sum()
        for (i in kernel.indices) {
            kernel[i] = kernel[i] / sum
        }
        return kernel
    }

    private fun getAppropriateSeparableGauss(kernelSize: Int): FloatArray {
        val maxImpact = 0.02
        // take normalized array as base array
        var sigma = 1.0
        // step in the sigma parameter
        var deltaSigma = 1.0

        var normalGaussKernel: FloatArray
        // Sigma grows until the edge tap exceeds maxImpact / kernelSize. Each overshoot steps back
        // and shrinks the step tenfold (1, 0.1, 0.01). Once the step is ≤ 0.02, that kernel is
        // returned. If sigma reaches 1000 first, the result is an empty array.
        while (sigma < 1000) {
            normalGaussKernel = generateSeparableGaussKernel(sigma, kernelSize)

            // if we found a side kernel element thin enough
            if (normalGaussKernel[0] > maxImpact / kernelSize) {
                // if we can lower down the delta parameter
                if (deltaSigma > maxImpact) {
                    // return back
                    sigma -= deltaSigma
                    deltaSigma *= 0.1
                } else {
                    // return actual array
                    return normalGaussKernel
                }
            }
            sigma += deltaSigma
        }

        return FloatArray(0)
    }

    /**
     * Generate an array of interpolated gauss kernel weights and offsets
     */
    fun generateGaussKernelWeightsAndOffsets(kernelSize: Int): Result? {
        // check the kernel size is odd
        if (kernelSize % 2 != 1) {
            return null
        }

        // extract the number of interpolated elements
        var intrKernelSize = (kernelSize / 2) + 1
        // check the size is even
        if (intrKernelSize % 2 != 0) {
            return null
        }

        // get the normalized nonextrapolated kernel
        val normalizedGaussKernel = getAppropriateSeparableGauss(kernelSize)

        // extract kernel elements to work with
        val samples = FloatArray(intrKernelSize)

        for (i in 0 until intrKernelSize) {
            // The kernel is symmetric, so taps 0..half, ending at the center, describe it fully.
            samples[i] = normalizedGaussKernel[i]
        }

        // decrease the central element
        val idxMax = samples.lastIndex
        // After the reversal, the center shares the first pair. Halving it fits a pair that is
        // sampled at both +offset and -offset.
        samples[idxMax] /= 2f

        // put the central element first
        val interleavedWeights = samples.reversedArray()

        // renormalize the interleaved weights
        intrKernelSize = interleavedWeights.size / 2
        val normalizeWt = FloatArray(intrKernelSize)

        // The number of weights is 2 * stepCount, so every tap falls in exactly one pair.
        for (i in 0 until intrKernelSize) {
            normalizeWt[i] = interleavedWeights[i * 2] + interleavedWeights[i * 2 + 1]
        }

        // calculate interleaved offsets
        intrKernelSize = interleavedWeights.size / 2
        val interleavedOffsets = FloatArray(intrKernelSize)

        for (i in 0 until intrKernelSize) {
            // This is the weighted position between taps 2i and 2i+1, so one linearly filtered
            // fetch returns both. For example, weights 0.3 and 0.1 give weight 0.4 at offset 2.25.
            interleavedOffsets[i] =
                i * 2 + interleavedWeights[i * 2 + 1] / normalizeWt[i]
        }

        return Result(normalizeWt, interleavedOffsets)
    }

    class Result(val weights: FloatArray, val offsets: FloatArray)
}
