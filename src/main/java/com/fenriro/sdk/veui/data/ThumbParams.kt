/*
 * Holds the thumbnail image size plus a per-screen count and a scale, both as doubles.
 */
package com.fenriro.sdk.veui.data

data class ThumbParams(
    val imageWidth: Int,
    val imageHeight: Int,
    val numImagesPerScreen: Double,
    val scale: Double
)
