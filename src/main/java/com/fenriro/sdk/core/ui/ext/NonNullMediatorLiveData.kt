package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData

/**
 * Custom class that based on [MediatorLiveData].
 */
class NonNullMediatorLiveData<T> : MediatorLiveData<T>() {

    /**
     * See [MediatorLiveData.observe]
     */
    fun observe(owner: LifecycleOwner, observer: (T) -> Unit) {
        // Wraps the lambda as an Observer and passes each value through unchanged.
        super.observe(owner) { value -> observer.invoke(value) }
    }
}
