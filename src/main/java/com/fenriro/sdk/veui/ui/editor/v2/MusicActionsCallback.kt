/*
 * Publishes the same five music actions every time it is invoked. The effect argument, even null,
 * is ignored, so unlike the caption callback no action depends on the selection.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.editing.MusicAction

import androidx.lifecycle.MediatorLiveData

private class MusicActionsCallback(
    private val holder: MediatorLiveData<List<MusicAction>>
) : (TimedEffect?) -> Unit {

    override fun invoke(effect: TimedEffect?) {
        // Assigning value must happen on the main thread.
        holder.value = listOf(
            MusicAction.Add(),
            MusicAction.Adjust(),
            MusicAction.EditVolume(),
            MusicAction.Replace(),
            MusicAction.Delete()
        )
    }
}
