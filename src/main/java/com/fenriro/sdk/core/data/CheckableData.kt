/*
 * Pairs any value with a mutable checked flag, unchecked by default.
 */
package com.fenriro.sdk.core.data

data class CheckableData<T>(
        val data: T,
        var checked: Boolean = false
)
