package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.aspect.AspectSettings

private class ScrollToCheckedAspect(
    private val fragment: VideoTrimmerFragment,
    private val aspects: List<CheckableData<AspectSettings>>
) : () -> Unit {

    override fun invoke() {
        // indexOfFirst gives -1 when no aspect is checked, and that value is passed on unchanged.
        fragment.binding.trimmerAspectsRecyclerView.scrollToPosition(aspects
            .indexOfFirst { aspect ->
                aspect.checked
            })
    }

}
