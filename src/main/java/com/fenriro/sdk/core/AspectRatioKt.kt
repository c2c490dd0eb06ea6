/*
 * Orientation helpers: a ratio below 1.0 counts as vertical, and getForOrientation inverts it when
 * the requested orientation differs. For example, 0.5625 asked horizontal becomes about 1.778.
 */
@file:JvmName("AspectRatioKt")

package com.fenriro.sdk.core

fun AspectRatio.isVerticalOrientation() = aspect < 1.0

fun AspectRatio.getForOrientation(vertical: Boolean) = if (isVerticalOrientation() && vertical || !isVerticalOrientation() && !vertical) {
    this
} else {
    AspectRatio(1 / aspect)
}

val ASPECT_RATIO_UNKNOWN = AspectRatio(0.0)
