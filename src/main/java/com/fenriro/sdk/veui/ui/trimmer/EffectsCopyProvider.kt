package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.SessionJsonSerializer

internal class EffectsCopyProvider(
    private val current: SessionJsonSerializer.SerializedEditorEffects,
    private val original: Float,
    private val additional: Float
) : () -> SessionJsonSerializer.SerializedEditorEffects {

    /**
     * Each call returns a new copy of current with only originalMultiplier and additionalDuration
     * replaced.
     */
    override fun invoke() =
        current.copy(
            videoVolume = original,
            additionalSourceVolume = additional
        )
}
