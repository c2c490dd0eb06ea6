/*
 * Holds an RGBA color as floats. components builds a new array on each read.
 */
package com.fenriro.sdk.core.render.text

data class TextRenderColor(
    val red: Float,
    val green: Float,
    val blue: Float,
    val alpha: Float
) {
    val components get() = floatArrayOf(red, green, blue, alpha)
}
