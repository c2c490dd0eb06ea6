package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.EffectsData

private suspend fun EditorViewModel.runLoadEffects(effectTypeId: Int) {
    // Detach the mask source first so that switching to another type stops mask updates from
    // overwriting effectsData.
    effectsData.removeSource(arEffectHandler.arMasksData)
    // Any other id leaves effectsData unchanged.
    when (effectTypeId) {
        1001 -> {
            val arMasksData = arEffectHandler.arMasksData
            arMasksData.observeForever(ArMasksObserver(arMasksData, this))
        }
        2001 -> {
            effectsData.value = EffectsData(
                list = visualEffectsAsync.await(),
                scrollToFirst = false,
            )
        }
        2002 -> {
            effectsData.value = EffectsData(
                list = timeEffectsAsync.await(),
                scrollToFirst = false,
            )
        }
    }
}
