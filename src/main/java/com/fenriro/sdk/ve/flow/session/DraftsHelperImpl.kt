/*
 * Lists drafts other than the draft manager's current one, newest first, as a StateFlow. The flow
 * merges the manager's two flows and starts collecting as soon as the object is built. Deletions
 * are checked against this list, so the current draft cannot be deleted here. The open calls hand
 * a draft to VideoCreationActivity.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.content.Intent
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

internal class DraftsHelperImpl(
    private val context: Context,
    private val draftManager: DraftManager
) : DraftsHelper {
    /**
     * A snapshot from the manager's current values, so allDrafts has a filtered, sorted value
     * before its first emission.
     */
    private val initialDrafts = (draftManager.allDrafts.value - draftManager.current.value)

    // Drafts other than the current one, newest first, kept up to date with the draft manager
    override val allDrafts: StateFlow<List<Draft>> =
        combine(draftManager.allDrafts, draftManager.current) { drafts, current -> drafts - current }.stateIn(
        CoroutineScope(Dispatchers.Unconfined),
        SharingStarted.Eagerly,
        initialDrafts
    )

    /**
     * Drops every draft that sameAs matches, then sorts by creation time, newest first; timestamps
     * 5, 9, 7 become 9, 7, 5.
     */
    private operator fun List<Draft>.minus(input: Draft) = this
        .filterNot { it.sameAs(input) }
        .sortedByDescending { it.creationTimestampMs }

    /**
     * Only drafts in the filtered list are deleted, so the current draft or an unknown draft is
     * ignored.
     */
    override fun delete(draft: Draft) {
        if (allDrafts.value.any { it.sameAs(draft) }) {
            draftManager.delete(draft)
        }
    }

    override fun deleteAll() {
        // Walks over one snapshot of the list; each delete checks again against the latest value.
        allDrafts.value.forEach { delete(it) }
    }

    override fun openDraft(draft: Draft) = VideoCreationActivity.startFromDrafts(context, draft)

    /**
     * Picks the newest draft, or null when the list is empty, and passes it as it is.
     */
    override fun openLastDraft() =
        VideoCreationActivity.startFromDrafts(context, allDrafts.value.maxByOrNull { it.creationTimestampMs })
}
