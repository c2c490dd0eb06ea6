/*
 * Converts caption data to text effects, saves them, then applies them on the main thread.
 */
package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.veui.captions.CaptionsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CaptionsEffectsLauncher(
    private val model: ObjectEffectEditorViewModel,
    private val captions: List<CaptionsData>
) {
    suspend fun run() {
        val effects = captions
            .map { captionsData -> model.createCaptionTextEffect(captionsData) }
        model.saveTextEffects(effects)
        // Creation and saving stay on the caller's context; only applying runs on Main.
        withContext(Dispatchers.Main) {
            CaptionsEffectsApplier(model, effects)
                .applyEffects()
        }

    }
}
