package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class WaitUntilChangedObserver(
    private val oldValue: Long?,
    private val isChanged: Ref.BooleanRef,
    private val thisWaitUntilChanged: LiveData<Long?>,
    private val onResourcesReady: () -> Unit

) : Observer<Long?> {

    override fun onChanged(t: Long?) {
        if (t != oldValue) {
            // Setting the shared flag before the callback stops the fallback runnable from calling
            // onResourcesReady again.
            isChanged.element = true
            thisWaitUntilChanged.removeObserver(this)
            onResourcesReady()
        }
    }
}
