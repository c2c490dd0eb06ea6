/*
 * Returns a copy of an Effects with a watermark added on top of its visual stack.
 */
package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder

import java.util.Stack

/**
 * Each stack is copied into a new Stack, so adding to the result leaves the receiver's stacks
 * unchanged.
 */
internal fun Effects.withWatermark(
    watermarkBuilder: WatermarkBuilder,
    alignment: WatermarkAlignment
): Effects = Effects(
    visualStack = Stack<VisualTimedEffect>().apply { addAll(this@withWatermark.visualStack) },
    speedStack = Stack<SpeedTimedEffect>().apply { addAll(this@withWatermark.speedStack) },
    autocutStack = Stack<VisualTimedEffect>().apply { addAll(this@withWatermark.autocutStack) }
).apply {
    val watermark = watermarkBuilder.buildWatermarkObject(alignment)
    // When buildWatermarkObject returns null, the result is a plain copy.
    if (watermark != null) {
        visualStack.add(VisualTimedEffect(watermark))
    }
}
