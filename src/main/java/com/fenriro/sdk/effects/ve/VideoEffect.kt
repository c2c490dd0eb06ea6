package com.fenriro.sdk.effects.ve

/**
 * An effect class with the identifier its resources (name, icon, colour) and its serialized form
 * are keyed by.
 */
data class VideoEffect<T>(
    val clazz: Class<T>,
    val resourceIdentifier: String
)
