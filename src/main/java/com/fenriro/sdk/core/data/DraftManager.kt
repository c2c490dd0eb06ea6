package com.fenriro.sdk.core.data

import android.os.Bundle
import unnamed.av7

interface DraftManager : StorageProviderFactory {

    val allDrafts: av7<List<Draft>>

    val current: av7<Draft>

    fun addNewDraft(): Draft

    /**
     * extras has no default and follows defaulted parameters, so callers that skip those must name
     * it.
     */
    fun setCurrentDraft(
            draft: Draft,
            overwriteCover: Boolean = false,
            cleanPreviousIfEmpty: Boolean = true,
            extras: Bundle
    )

    fun resetPreviousDraft()

    fun update(draft: Draft)

    /**
     * The default reads current.value at each call.
     */
    fun copy(
            draft: Draft = current.value,
            overwriteCover: Boolean = false,
            extras: Bundle
    ): Draft

    fun delete(draft: Draft = current.value)
}
