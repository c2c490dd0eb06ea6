package com.fenriro.sdk.ve.ext

import android.graphics.Matrix

import com.fenriro.sdk.core.effects.RectParams

/**
 * Set coordinates for this rect, according to input parameters.
 * Input parameters - x, y, width, height - are actually corner + dimensions of the rect. This is needed, because
 * normal RectF, which has 4 params - left, top, right, bottom - are actually not so convenient to use, since
 * you always need to set bottom = top + height or right = left + width.
 * By using x = left, y = top and adding width and height params this whole process becomes much easier.
 *
 * scale factor - how much rectangle is scaled.
 *
 * rotation - how much rect is rotated in degrees. Rotation degree is applied to coordinates around the center of rect.
 *
 * mat - optional parameter. This is reusable matrix helper object for all downstream
 * transformations of this rect, in case we want to use matrix, instead of ready transformations provided as scale, rotation etc.
 *
 */
internal fun RectParams.setCoordinates(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    scale: Float,
    rotation: Float,
    mat: Matrix = Matrix()
) {
    // Corner order must match the argument order of set(): top-left, top-right, bottom-left,
    // bottom-right.
    val coords = floatArrayOf(
        x, y, // top-left
        x + width, y, // top-right
        x, y + height, // bottom-left
        x + width, y + height // bottom-right
    )

    // The caller may pass in a reused matrix, so earlier transformations are cleared here;
    // otherwise they would add up.
    mat.reset()

    mat.apply {
        val centerX = x + width / 2f // Center of the rectangle on the X-axis.
        val centerY = y + height / 2f // Center of the rectangle on the Y-axis.

        // Scaling happens before rotation, both around the rect center. For x=0, y=0, width=100,
        // height=50 and scale 2, the center is (50, 25) and top-left maps to (-50, -25).
        postScale(scale, scale, centerX, centerY)

        // Rotation is in degrees around the same center, so the rect does not drift.
        postRotate(rotation, centerX, centerY)
    }

    // Apply matrix to the points
    mat.mapPoints(coords)

    // Update the rect
    this.set(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7])
}
