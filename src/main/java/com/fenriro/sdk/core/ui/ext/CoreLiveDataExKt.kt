/*
 * Adds two LiveData adapters: one forwards only non-null values into a NonNullMediatorLiveData,
 * the other observes Event wrappers and passes on content only when getContentIfNotHandled returns
 * some.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LiveData

import com.fenriro.sdk.core.ui.Event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

fun <T> LiveData<T>.nonNull(): NonNullMediatorLiveData<T> = NonNullMediatorLiveData<T>().also { thisNnmld ->
    thisNnmld.addSource(this) {
        // A null leaves the mediator holding its previous value.
        if (it != null) thisNnmld.value = it
    }
}

fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, onEventUnhandledContent: (T) -> Unit) = observe(
    owner,
    Observer { event ->
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it) // Т: непустой контент события, который не был обработан
        }
    })
