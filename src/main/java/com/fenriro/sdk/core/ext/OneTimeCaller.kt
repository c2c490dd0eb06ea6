/*
 * Runs a block only when more than timeoutMs has passed since construction or the previous handle
 * call. Skipped calls also restart that wait.
 */
package com.fenriro.sdk.core.ext

import android.os.SystemClock

class OneTimeCaller(val timeoutMs: Long) {

    private var lastTime = SystemClock.elapsedRealtime()

    fun handle(block: () -> Unit) {
        val current = SystemClock.elapsedRealtime()
        val diff = current - lastTime
        if (diff > timeoutMs) {
            block()
        }
        lastTime = SystemClock.elapsedRealtime()
    }
}
