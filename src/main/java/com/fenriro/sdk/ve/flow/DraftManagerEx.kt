package com.fenriro.sdk.ve.flow

import android.os.Bundle
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager

internal inline fun <T> com.fenriro.sdk.core.data.DraftManager.runWithDraft(draft: Draft, extras: Bundle, block: () -> T) : T {
    val currentDraft = current.value
    // The draft is swapped in without cleaning the previous one up.
    setCurrentDraft(draft, cleanPreviousIfEmpty = false, extras = extras)
    try {
        return block()
    } finally {
        // Restores the previous draft even if block throws, using the default notify setting.
        setCurrentDraft(currentDraft, extras = extras)
    }
}
