package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

private class ScrollToCheckedTransition(
    private val fragment: VideoTrimmerFragment,
    private val transitions: List<CheckableData<TransitionEffectProvider<EffectDrawable>>>
) : () -> Unit {

    override fun invoke() {
        // Only the first checked transition counts; with none checked, indexOfFirst yields -1 and
        // that is passed to scrollToPosition.
        fragment.binding.trimmerTransitionsRecyclerView.scrollToPosition(transitions
            .indexOfFirst { transition ->
                transition.checked
            })
    }

}
