package com.fenriro.sdk.core.params

/**
 * Text to show in the text area [textAreaName] of the active mask.
 */
data class TextOnMaskInfo(
    val textAreaName: String,
    val text: String,
    val textColor: Int
)
