/*
 * Pairs an action with whether it is currently enabled.
 */
package com.fenriro.sdk.core.domain

data class ActionableButton<T>(
    val action: T,
    val isEnabled: Boolean
)
