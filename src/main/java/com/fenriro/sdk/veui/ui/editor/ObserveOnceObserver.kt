package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observer that removes itself from source after it's been triggered once.
 */
internal class ObserveOnceObserver(private val source: LiveData<Any?>) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // The value is ignored, and the first change only detaches this observer.
        source.removeObserver(this)
    }
}
