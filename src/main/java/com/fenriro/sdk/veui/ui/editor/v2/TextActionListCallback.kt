/*
 * Publishes the text action list whenever the selected timed effect changes, replacing the
 * holder's value on each call.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.editing.TextEffectAction
import androidx.lifecycle.MediatorLiveData

private class TextActionListCallback(
    private val holder: MediatorLiveData<List<TextEffectAction>>,
) : (TimedEffect?) -> Unit {

    override fun invoke(effect: TimedEffect?) {
        // Edit and Delete are enabled only for a text effect; null or any other effect disables
        // them.
        val isTextEffect = effect is ObjectEffect.TextEffect
        holder.setValue(
            listOf(
                TextEffectAction.Add(),
                TextEffectAction.Edit(isTextEffect),
                TextEffectAction.Delete(isTextEffect),
            )
        )
    }
}
