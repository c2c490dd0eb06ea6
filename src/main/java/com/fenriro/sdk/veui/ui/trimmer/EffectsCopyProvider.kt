package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.SessionJsonSerializer

internal class EffectsCopyProvider(
    private val current: SessionJsonSerializer.SerializedEditorEffects,
    private val videoVolume: Float,
    private val additionalSourceVolume: Float
) : () -> SessionJsonSerializer.SerializedEditorEffects {

    /**
     * Each call returns a new copy of current with only videoVolume and additionalSourceVolume
     * replaced.
     */
    override fun invoke() =
        current.copy(
            videoVolume = videoVolume,
            additionalSourceVolume = additionalSourceVolume
        )
}
