package com.fenriro.sdk.veui.ui.trimmer

private class ObserveTrimResultFirst(
    private val fragment: VideoTrimmerFragment
) : () -> Unit {

    /**
     * Only delegates to the fragment; it holds no state of its own.
     */
    override fun invoke() {
        fragment.observeTrimResult()
    }

}
