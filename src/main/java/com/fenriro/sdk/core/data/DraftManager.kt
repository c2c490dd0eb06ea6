/*
 * Contract for drafts: observable lists of all drafts and the current one, plus creating,
 * switching, updating, copying and deleting. copy and delete act on the current draft unless
 * another draft is passed.
 */
package com.fenriro.sdk.core.data

import android.os.Bundle
import kotlinx.coroutines.flow.StateFlow

interface DraftManager : StorageProviderFactory {

    val allDrafts: StateFlow<List<Draft>>

    val current: StateFlow<Draft>

    fun addNewDraft(): Draft

    fun setCurrentDraft(
            draft: Draft,
            overwriteCover: Boolean = false,
            cleanPreviousIfEmpty: Boolean = true,
            extras: Bundle
    )

    fun resetPreviousDraft()

    fun update(draft: Draft)

    fun copy(
            draft: Draft = current.value,
            overwriteCover: Boolean = false,
            extras: Bundle
    ): Draft

    fun delete(draft: Draft = current.value)
}

/**
 * The current draft is a saved draft being edited: it is linked to its saved origin (parent).
 */
fun DraftManager.isCurrentDraftInEdit() = current.value.parent != null

/**
 * The extension compiles to the same static signature, so JvmName keeps this Java-facing wrapper
 * from clashing with it.
 */
@JvmName("isCurrentDraftInEditOf")
fun isCurrentDraftInEdit(draftManager: DraftManager) = draftManager.isCurrentDraftInEdit()
