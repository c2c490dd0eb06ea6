/*
 * Adds lambda-based LiveData observers: lifecycle-bound, single-shot, replace-all, and
 * wait-for-change with a timeout.
 */
package com.fenriro.sdk.veui.ext

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

inline fun <T> LiveData<T>.observe(owner: LifecycleOwner, crossinline observer: (T) -> Unit) =
    observe(
        owner,
        object : Observer<T> {
            override fun onChanged(value: T) =
                observer.invoke(value)
        }
    )

/**
 * Removes itself before the first delivery, so the lambda runs once.
 */
inline fun <T> LiveData<T>.observeOnce(crossinline observer: (T) -> Unit = {}) =
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            observer.invoke(value)
        }
    })

inline fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
    // Clears all observers tied to owner, not just an earlier copy of observer.
    removeObservers(owner)
    observe(owner, observer)
}

fun <T> LiveData<T>.waitUntilChanged(
    oldValue: T,
    timeout: Long,
    onChanged: (T) -> Unit,
    onTimeout: () -> Unit
) {
    var isChanged = false

    val observer = object : Observer<T> {
        override fun onChanged(value: T) {
            // Values equal to oldValue, including the current one delivered on registration, are
            // ignored.
            if (value != oldValue) {
                isChanged = true
                removeObserver(this)
                onChanged.invoke(value)
            }
        }
    }

    observeForever(observer)

    Handler(Looper.getMainLooper()).postDelayed(
        object : Runnable {
            override fun run() {
                // Runs after timeout milliseconds on the main looper, only if no change arrived.
                if (!isChanged) {
                    removeObserver(observer)
                    onTimeout.invoke()
                }
            }
        },
        timeout
    )
}
