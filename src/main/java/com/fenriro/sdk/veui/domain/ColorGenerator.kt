package com.fenriro.sdk.veui.domain

/**
 * Turns any value into a colour, the same value always into the same colour.
 */
interface ColorGenerator {
    fun generateColor(randomizer: Any): Int
}
