/*
 * Acts as a one-shot layout listener: on the first layout change of the view it is attached to, it
 * scrolls the auto-cut track cut view to the data's start position.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

internal class SetAdjustTrackDataLayoutListener(
    private val binding: ViewEditorOverlayBinding,
    private val data: EditorViewModel.AdjustTrackData
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The listener removes itself first, so later layout passes do not scroll the track again.
        v.removeOnLayoutChangeListener(this)
        binding.autoCutTrackCutView.scrollToStart(data.startPosition)
    }
}
