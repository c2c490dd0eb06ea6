/*
 * Fragment helpers: one looks for a callback in the parent fragment first and then in the host
 * context, logging when neither matches. The other runs a block only while the lifecycle is at
 * least STARTED.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.fenriro.sdk.core.ext.SdkLogger

inline fun <reified T> Fragment.getCallbackOrNull(): T? {
    val callback = parentFragment as? T ?: context as? T

    if (callback == null) {
        val logTag = this::class.java.simpleName
        // A null context means the fragment is detached, which gets a separate log message.
        if (context == null) {
            SdkLogger.error(logTag, "Fragment not attached to host")
        } else {
            SdkLogger.error(logTag, "Can not get ${T::class.java.simpleName} callback")
        }
    }

    return callback
}

inline fun Fragment.whenStarted(crossinline block: () -> Unit) {
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        block()
    }
}
