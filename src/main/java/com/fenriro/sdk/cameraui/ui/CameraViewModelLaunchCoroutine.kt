/*
 * Runs the block in place within this scope, suspending until it finishes.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit) {
    block()
}
