/*
 * Adds prepared caption text effects to the editor model, then restarts caption playback from the
 * start.
 */
package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.captions.data.defaultPlayableCaptionSegment

internal class CaptionsEffectsApplier(
    private val model: ObjectEffectEditorViewModel,
    private val textEffects: List<ObjectEffect.TextEffect>
) {
    fun applyEffects() {
        model.addObjectEffects(textEffects)
        SdkLogger.debug("CaptionsProcessor", "Captions added")
        // Rewinds to zero and resets the playable segment before playback starts.
        model.seekToCaptionByTime(0)
        model.notifyPlayableCaptionSegment(defaultPlayableCaptionSegment)
        model.playCaptions(true)
    }
}
