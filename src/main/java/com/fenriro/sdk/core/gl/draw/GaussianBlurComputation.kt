package com.fenriro.sdk.core.gl.draw

import kotlin.math.exp

/**
 * Gaussian kernels for the blur shader, which samples at `uv ± offsets[i]` and sums with
 * `weights[i]`: pairs of neighbouring taps are merged into one linearly filtered sample, and the
 * centre weight is halved because offset 0 is sampled twice.
 */
internal object GaussianBlurComputation {
    private const val MAX_STEP_COUNT = 16

    class Result(val weights: FloatArray, val offsets: FloatArray)

    /**
     * Odd kernel size (taps) of a blur [radius] in texels.
     */
    fun computeKernelSize(radius: Int): Int = radius.coerceAtLeast(0) * 2 + 1

    /**
     * Null when the kernel needs more steps than the shader takes.
     */
    fun generateGaussKernelWeightsAndOffsets(kernelSize: Int): Result? {
        if (kernelSize < 1 || kernelSize % 2 == 0) return null
        val radius = kernelSize / 2
        val steps = 1 + (radius + 1) / 2
        if (steps > MAX_STEP_COUNT) return null

        val sigma = (radius / 2.0).coerceAtLeast(0.5)
        val taps = DoubleArray(radius + 2) { k -> if (k <= radius) exp(-k * k / (2 * sigma * sigma)) else 0.0 }
        val sum = taps[0] + 2 * (1..radius).sumOf { taps[it] }

        val weights = FloatArray(steps)
        val offsets = FloatArray(steps)
        weights[0] = (taps[0] / sum / 2).toFloat()
        for (step in 1 until steps) {
            val first = step * 2 - 1
            val weight = taps[first] + taps[first + 1]
            weights[step] = (weight / sum).toFloat()
            offsets[step] = ((first * taps[first] + (first + 1) * taps[first + 1]) / weight).toFloat()
        }
        return Result(weights, offsets)
    }
}
