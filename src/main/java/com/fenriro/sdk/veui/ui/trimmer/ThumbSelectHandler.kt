package com.fenriro.sdk.veui.ui.trimmer

private class ThumbSelectHandler(
    private val fragment: VideoTrimmerFragment
) : (Int) -> Unit {

    override fun invoke(thumbIndex: Int) {
        // If thumbSelectVideo returns false, the done action runs instead.
        if (!fragment.trimmerViewModel.thumbSelectVideo(thumbIndex)) {
            fragment.trimmerViewModel.performDoneAction()
        }
    }

}
