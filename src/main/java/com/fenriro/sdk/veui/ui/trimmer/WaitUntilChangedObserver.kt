/*
 * Detaches and runs the ready callback the first time the LiveData value differs from oldValue.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class WaitUntilChangedObserver(
    private val oldValue: Long?,
    private val isChanged: Ref.BooleanRef,
    private val liveData: LiveData<Long?>,
    private val onResourcesReady: () -> Unit

) : Observer<Long?> {

    override fun onChanged(value: Long?) {
        if (value != oldValue) {
            // WaitUntilChangedRunnable checks this flag, so its fallback callback is skipped.
            isChanged.element = true
            liveData.removeObserver(this)
            onResourcesReady()
        }
    }
}
