/*
 * Turns each string into its length, giving segment sizes.
 */
package com.fenriro.sdk.veui.ext

fun List<String>.toTextSegments() = this.map { it.length }.toIntArray()
