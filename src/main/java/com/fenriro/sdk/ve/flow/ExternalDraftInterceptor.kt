package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.core.data.Draft

/**
 * Interface for handling operations on a saved draft.
 */
interface ExternalDraftInterceptor {
    
    /**
     * Called after the draft has been saved.
     *
     * @param activity The current activity instance
     * @param draft The saved draft
     * @return Result indicating success or failure of the operation
     */
    suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit>
}
