/*
 * Forwards every motion event it receives, unchanged and unfiltered, to the fragment's
 * outside-touch handling.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.MotionEvent

/**
 * @see VideoEditorV2Fragment.showVolumeBottomSheet
 */
private class OutsideMotionEventHandler(
    private val fragment: VideoEditorV2Fragment
) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        fragment.handleOutsideMotionEvent(event)
    }
}
