package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.veui.captions.CaptionsData
import unnamed.b12
import unnamed.p90

class CaptionsEffectsLauncher(
    private val model: ObjectEffectEditorViewModel,
    private val captions: List<CaptionsData>
) {
    suspend fun run() {
        val effects = captions
            .map { captionsData -> model.createCaptionTextEffect(captionsData) }
        // Effects are saved before the block below applies them, so both use the same list.
        model.saveTextEffects(effects)
        p90.g(b12.c()) {
            CaptionsEffectsApplier(model, effects)
                .applyEffects()
        }

    }
}
