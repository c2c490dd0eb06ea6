package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

class TrimVideoAction(private val fragment: EditorFragment): () -> Unit {
    override fun invoke() {
        // Read before the session is cleared below. It is null when no camera track exists.
        val cameraTrackData: TrackData? = fragment.viewModel.getMusicTrackData(MusicEffectType.CAMERA_TRACK)
            .firstOrNull()

        fragment.viewModel.clearCurrentSession()
        fragment.viewModel.onBack()

        // Runs only after the session is cleared and back is handled, and is skipped when there is
        // no callback.
        fragment.actionCallback?.onEditorOpenTrimmer(
            fragment.videoRanges,
            cameraTrackData,
            fragment.viewModel.aspectSetting
        )
    }
}
