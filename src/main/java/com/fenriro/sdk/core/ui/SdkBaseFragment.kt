package com.fenriro.sdk.core.ui

import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets

/**
 * Base of the SDK screens: once the window insets reach the view, the views of
 * [getViewsToApplyInsets] get the system top inset as extra top margin and [onApplyInsets] runs.
 */
abstract class SdkBaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    open val onApplyInsets: (WindowInsets) -> Unit = {}

    open fun getViewsToApplyInsets(): Sequence<View> = emptySequence()

    /**
     * Brings the screen back to its initial state, e.g. when a screen on top of it is closed.
     */
    open fun resetState() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.doOnApplyWindowInsets { insets ->
            getViewsToApplyInsets().addSystemWindowMargins(insets)
            onApplyInsets(insets)
        }
    }
}
