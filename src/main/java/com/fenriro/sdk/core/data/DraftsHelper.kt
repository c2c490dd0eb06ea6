package com.fenriro.sdk.core.data

import android.content.Intent
import unnamed.av7

interface DraftsHelper {

    /**
     * Returns an Intent, and starting it is left to the caller.
     */
    fun openLastDraft(): Intent

    fun delete(draft: Draft)

    fun deleteAll()

    fun openDraft(draft: Draft): Intent

    val allDrafts : av7<List<Draft>>
}
