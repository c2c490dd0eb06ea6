package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorFlowAction

/**
 *  Restoring effects and initial state
 */
internal fun ObjectEffectEditorViewModel.applyRestoredEffects(effects: List<ObjectEffect>) {

    updateCurrentCaptionsStyle(restoreCaptionsCurrentStyle(effects))

    // A given initial uuid takes priority; CreateEffect is posted only without one and when the
    // list holds no effect.
    initEffectData.uuid?.let {
        selectInitialEffect(it)
    } ?: run {
        // Start creating an effect when the list contains none.
        if (!containsEffect(effects)) {
            _initialObjectEditorFlowAction.value = Event(ObjectEditorFlowAction.CreateEffect)
        }
    }

    // toList keeps a separate copy of the restored list as the initial state.
    initialObjectEffects = effects.toList()
    savedCaptionsEffects = getCaptionsEffects(initialObjectEffects)
    setEffectListInternal(effects)

    // Load hi-res GIFs for stickers and register blur effects in the repository
    for (effect in effects.filterIsInstance<ObjectEffect.StickerEffect>()) {
        // Stickers already marked hi-res are skipped, so only low-res ones load.
        if (!effect.isHiRes) {
            loadHiResGif(effect.uuid, effect.uri, effect.hiResUrl)
        }
    }
    for (effect in effects.filterIsInstance<ObjectEffect.BlurEffect>()) {
        addInRepository(effect)
    }
}
