/*
 * Zero-argument callback that asks the fragment to request an audio track each time it is invoked.
 */
package com.fenriro.sdk.veui.ui.editor.v2

/**
 * @see VideoEditorV2Fragment.timelineCallback
 */
private class EffectSelectionAudioRequestAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.requestAudioTrack()
    }
}
