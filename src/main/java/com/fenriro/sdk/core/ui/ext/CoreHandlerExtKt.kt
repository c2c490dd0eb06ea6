/*
 * Posts a lambda to run on this handler's thread after delayMs milliseconds.
 */
package com.fenriro.sdk.core.ui.ext

import android.os.Handler

fun Handler.postAfter(delayMs: Long, action: () -> Unit) {
    this.postDelayed({
        action()
    }, delayMs)
}
