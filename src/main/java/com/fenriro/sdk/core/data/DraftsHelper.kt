/*
 * Opens drafts as Intents, deletes one or all drafts, and exposes the list of drafts.
 */
package com.fenriro.sdk.core.data

import android.content.Intent
import kotlinx.coroutines.flow.StateFlow

interface DraftsHelper {

    fun openLastDraft(): Intent

    fun delete(draft: Draft)

    fun deleteAll()

    fun openDraft(draft: Draft): Intent

    val allDrafts : StateFlow<List<Draft>>
}
