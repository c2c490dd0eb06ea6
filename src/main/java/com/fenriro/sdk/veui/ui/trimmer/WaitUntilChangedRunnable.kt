package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import kotlin.jvm.internal.Ref

// Fallback: stops waiting and proceeds if the value has not changed yet.
internal class WaitUntilChangedRunnable(
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Long?>,
    private val observer: WaitUntilChangedObserver, private val onResourcesReady: () -> Unit
) : Runnable {

    override fun run() {
        // Skips when the observer already fired, so onResourcesReady runs once, whichever of the
        // two comes first.
        if (!isChanged.element) {
            liveData.removeObserver(observer)
            onResourcesReady()
        }
    }
}
