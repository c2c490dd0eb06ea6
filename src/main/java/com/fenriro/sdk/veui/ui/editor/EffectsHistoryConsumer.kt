package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.Stack

/**
 * Passes the whole history stack to the overlay; this class makes no copy of it.
 */
private class EffectsHistoryConsumer(private val binding: FragmentEditorBinding) :
    (Stack<ArrayList<TimeLineEntryPosition>>) -> Unit {

    override fun invoke(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorOverlayView.setEffectsHistory(history)
    }
}
