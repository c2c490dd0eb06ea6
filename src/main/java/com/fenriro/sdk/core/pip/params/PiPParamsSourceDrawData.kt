/*
 * Pairs a target rectangle with an optional Shape, where null means no shape.
 */
package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

data class PiPParamsSourceDrawData(
    val rect: Rect,
    val shape: Shape?,
)
