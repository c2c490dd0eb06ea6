package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.SavedStateHandle
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState

class EditorViewModel(
    savedState: SavedStateHandle
) : EditorBaseViewModel(savedState), VideoThumbsMessageConsumer {

    /**
     * Sealed, so a `when` over WaitingState without an else branch must list every state, and
     * adding a state makes such expressions fail to compile until they handle it.
     */
    sealed class WaitingState {
        object Idle : WaitingState()
        object EffectActivated : WaitingState()
        object EffectActivation : WaitingState()
        object EffectsLoaded : WaitingState()
        object EffectsLoading : WaitingState()
        object DraftSaving : WaitingState()
        object DraftSaved : WaitingState()
        object DraftClosed : WaitingState()
    }

    data class AutoCutTrackScrollState(
        val trackStates: List<AutoCutTrackState>,
        val needToScrollEvent: Event<Boolean>
    )

    /**
     * Equality compares all twelve flags, so any flag that differs makes two states unequal.
     */
    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsInteraction: Boolean,
        val containsBlur: Boolean,
        val containsCaptions: Boolean,
        val containsAutoCutState: Boolean,
        val showCaptions: Boolean
    )

    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )

    /**
     * A single shared instance with no fields, so every occurrence is identical.
     */
    object NotEnoughSpaceEvent

    companion object
}
