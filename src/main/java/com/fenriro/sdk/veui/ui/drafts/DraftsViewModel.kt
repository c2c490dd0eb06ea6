/*
 * Backs the drafts screen: it exposes the saved drafts, without the current one and newest first,
 * and turns user choices into DraftAction events. Opening a draft first checks its stored session
 * for auto cut effects against the license, while deleting runs on the IO dispatcher.
 */
package com.fenriro.sdk.veui.ui.drafts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.data.SerializableObjectEffect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.io.File

class DraftsViewModel(
    val draftOptionsDialogProvider: PopUpDialogProvider,
    private val draftManager: DraftManager
) : ViewModel() {

    /**
     * Recomputes whenever either the draft list or the current draft changes, and sameAs decides
     * which entry is hidden; for example, drafts stamped 300, 100 and 200 ms with the 200 one
     * current give [300, 100].
     */
    val draftsData = combine(
        draftManager.allDrafts,
        draftManager.current
    ) { list, current ->
        list.filterNot { it.sameAs(current) }
            .sortedByDescending { it.creationTimestampMs }
    }.asLiveData()

    private val _draftActionData = MutableLiveData<Event<DraftAction>>()
    val draftActionData: LiveData<Event<DraftAction>>
        get() = _draftActionData

    // A draft with auto cut effects can only be opened when the license supports auto cut
    private fun Draft.canOpen(): Boolean {
        // Any failure while reading or parsing the session file allows the open, so only a parsed,
        // non-empty auto cut list can block it.
        return try {
            val session = File(dir, "session/movies/session.txt")
            val jsonSession = session.convertToJsonObject()
            val autocut = jsonSession.optJSONObject("autocut")
            val autoCut = autocut?.let {
                SerializableObjectEffect.AutoCut.extractAutoCutEffects(it)
            }

            // A missing "autocut" object or null effects counts as having no auto cut.
            val drafWithAutoCut = autoCut?.effects?.isNotEmpty() == true
            if (drafWithAutoCut) {
                FenriroLicenseManager.getLicense().supportsAutoCut
            } else {
                true
            }
        } catch (error: Throwable) {
            true
        }
    }

    fun removeDraft(draft: Draft) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            draftManager.delete(draft)
        }
    }

    fun sendDraftRemoveIntentEvent(data: Draft) {
        _draftActionData.value = Event(DraftAction.RemoveIntent(data))
    }

    fun setCurrentDraft(draft: Draft) {
        // canOpen reads the session file synchronously on the calling thread.
        if (draft.canOpen()) {
            _draftActionData.value = Event(DraftAction.CurrentChanged(draft))
        } else {
            _draftActionData.value = Event(DraftAction.Error)
        }
    }

    sealed class DraftAction {
        data class CurrentChanged(val draft: Draft) : DraftAction()
        data class RemoveIntent(val draft: Draft) : DraftAction()
        object Error : DraftAction()
    }

    private companion object {
        private const val TAG = "Drafts"
    }
}
