/*
 * Zero-argument callback that forwards to the fragment's audio track request each time it is
 * invoked.
 */
package com.fenriro.sdk.veui.ui.editor.v2

/**
 * @see VideoEditorV2Fragment.musicActionAdapter
 */
private class MusicAudioRequestAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.requestAudioTrack()
    }
}
