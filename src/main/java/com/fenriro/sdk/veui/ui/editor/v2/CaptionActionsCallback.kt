package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.editing.CaptionAction

import androidx.lifecycle.MediatorLiveData

private class CaptionActionsCallback(
    private val holder: MediatorLiveData<List<CaptionAction>>
) : (TimedEffect?) -> Unit {

    /**
     * Replaces the whole action list on every selection change, including when the selection is
     * cleared.
     */
    override fun invoke(effect: TimedEffect?) {
        // A null effect counts as not a caption, which disables Edit and Delete.
        val isCaption = effect != null && effect.isCaptionEffect()
        holder.value = listOf(
            // Add should be always available
            CaptionAction.Add(),
            // Edit and Delete depend on whether a caption effect is selected
            CaptionAction.Edit(isCaption),
            CaptionAction.Delete(isCaption),
        )
    }
}
