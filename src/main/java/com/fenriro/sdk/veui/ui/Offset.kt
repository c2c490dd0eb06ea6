/*
 * Four integer insets, one per side, compared by value.
 */
package com.fenriro.sdk.veui.ui

data class Offset(
    val top: Int,
    val bottom: Int,
    val left: Int,
    val right: Int
)
