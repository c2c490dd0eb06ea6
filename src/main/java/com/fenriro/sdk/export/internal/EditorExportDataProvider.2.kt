package com.fenriro.sdk.export.internal

import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.ve.effects.VisualTimedEffect

/**
 * Returns null and changes nothing when the render params are not RectParams; otherwise the
 * effect's params are scaled in place.
 */
internal fun VisualTimedEffect.scaleRectParams(scale: Float): RectParams? =
    (drawable.renderParamsProvider as? RectParams)?.also { rectParams ->
        // Update existing params
        rectParams.scaleRectParams(scale)
    }

internal fun RectParams.scaleRectParams(scale: Float) = renderParams.run {
    // Reading capacity() floats assumes position 0 and limit equal to capacity. set() uses only
    // the first eight values.
    val initialValuesBuffer = FloatArray(capacity()).also { array ->
        get(array)
        // get() moves the position to the end, so rewind for later readers.
        rewind()
    }

    // Update existing params with scale values
    val scaledValues = initialValuesBuffer
        .map { it * scale }
        .toFloatArray()
    set(
        scaledValues[0],
        scaledValues[1],
        scaledValues[2],
        scaledValues[3],
        scaledValues[4],
        scaledValues[5],
        scaledValues[6],
        scaledValues[7]
    )
}
