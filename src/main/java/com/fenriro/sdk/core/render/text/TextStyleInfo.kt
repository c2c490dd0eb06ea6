/*
 * Bundles text render settings with the Int textStyleRes value.
 */
package com.fenriro.sdk.core.render.text

/**
 * Equality checks textRenderSettings by reference, as TextRenderSettings has no equals.
 */
data class TextStyleInfo(
    val textRenderSettings: TextRenderSettings,
    val textStyleRes: Int
)
