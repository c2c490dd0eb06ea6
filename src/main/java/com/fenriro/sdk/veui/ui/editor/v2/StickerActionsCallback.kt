package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction

import androidx.lifecycle.MediatorLiveData

private class StickerActionsCallback(
    private val holder: MediatorLiveData<List<StickerEffectAction>>
) : (TimedEffect?) -> Unit {

    /**
     * Rebuilds the full action list on each selection change.
     */
    override fun invoke(effect: TimedEffect?) {
        // Only a sticker object effect enables Replace and Delete. Null or any other effect
        // disables them.
        val isSticker = effect is ObjectEffect.StickerEffect
        holder.value = listOf(
            // Add should be always available
            StickerEffectAction.Add(),
            // Replace and Delete depend on whether a sticker effect is selected
            StickerEffectAction.Replace(isSticker),
            StickerEffectAction.Delete(isSticker),
        )
    }
}
