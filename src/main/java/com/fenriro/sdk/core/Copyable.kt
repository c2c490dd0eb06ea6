package com.fenriro.sdk.core

interface Copyable<T> {
    /**
     * An independent copy, so changing one does not change the other.
     */
    fun createCopy(): T
}
