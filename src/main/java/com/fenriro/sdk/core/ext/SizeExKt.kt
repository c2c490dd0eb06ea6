/*
 * Fits this size inside a container while keeping its aspect ratio. The width is first matched to
 * the container's width; if the height then reaches or exceeds the container's height, both sides
 * shrink so the height equals it.
 */
package com.fenriro.sdk.core.ext

import android.util.Size

fun Size.calculateFitSize(containerSize: Size): Size {
    // Any zero side gives 0x0, which also keeps the divisions below from dividing by zero.
    if (containerSize.width == 0 || containerSize.height == 0 || this.width == 0 || this.height == 0) {
        return Size(0, 0)
    }

    val scaleH: Float
    var rescaleW: Number
    var rescaleH: Float

    // Example: 100x200 into 400x300 scales by 4 to 400x800, then by 800/300 to 150x300. 1920x1080
    // into 1000x1000 becomes 1000x562.
    if (this.width >= containerSize.width) {
        scaleH = this.width.toFloat() / containerSize.width.toFloat()

        rescaleW = containerSize.width
        rescaleH = (this.height / scaleH)
        if (rescaleH >= containerSize.height) {
            val scaleContainer = rescaleH / containerSize.height
            rescaleH /= scaleContainer
            rescaleW = containerSize.width / scaleContainer
        }
    } else {
        scaleH = containerSize.width.toFloat() / this.width.toFloat()

        rescaleW = containerSize.width
        rescaleH = (this.height * scaleH)
        if (rescaleH >= containerSize.height) {
            val scaleContainer = rescaleH / containerSize.height
            rescaleH /= scaleContainer
            rescaleW = containerSize.width / scaleContainer
        }
    }

    return Size(rescaleW.toInt(), rescaleH.toInt())
}
