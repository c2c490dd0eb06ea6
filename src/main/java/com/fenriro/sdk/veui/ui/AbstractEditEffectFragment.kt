/*
 * Reports keyboard height changes to subclasses by watching layout passes on the activity's decor
 * view while this fragment's view exists. The listener is added in onViewCreated and removed in
 * onDestroyView. On every layout pass, doBeforeOnGlobalLayout runs first. The keyboard height is
 * then computed, and doAfterOnGlobalLayout runs only when that height differs from the last one
 * reported.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.fenriro.sdk.core.ui.SdkBaseFragment

abstract class AbstractEditEffectFragment(layoutId: Int) : SdkBaseFragment(layoutId) {

    open val doBeforeOnGlobalLayout: () -> Unit = {}
    open val doAfterOnGlobalLayout: (Int) -> Unit = {}
    abstract fun onDoneClickInternal()

    companion object {
        const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
    }

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Starts at 0, so the after hook first fires only once a non-zero height appears.
        private var previousValue = 0

        override fun onGlobalLayout() {
            doBeforeOnGlobalLayout()
            val keyboardHeight = getKeyboardHeight()
            if (keyboardHeight == previousValue) {
                return
            }

            previousValue = keyboardHeight
            doAfterOnGlobalLayout(keyboardHeight)
        }

        private fun getKeyboardHeight(): Int {
            // With no view there is no keyboard to measure, so this yields 0.
            val localView = view ?: return 0
            val rect = Rect()
            localView.getWindowVisibleDisplayFrame(rect)

            // Example: view height 2000 and visible frame bottom 1200 give 800; with no keyboard
            // the difference is usually 0.
            return localView.height - rect.bottom
        }
    }

    override fun onDestroyView() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }
}
