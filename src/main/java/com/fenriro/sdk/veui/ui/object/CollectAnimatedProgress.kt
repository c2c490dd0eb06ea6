package com.fenriro.sdk.veui.ui.`object`

/**
 * Suspends while the flow emits; AnimatedProgressCollector receives each value.
 */
private suspend fun ObjectEffectEditorViewModel.collectAnimatedProgress() {
    captionsProcess
        .animatedProgressFlow
        .collect(AnimatedProgressCollector(this))
}
