package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.core.data.Draft

/**
 * Default implementation of [ExternalDraftInterceptor] that does nothing.
 */
class DefaultExternalDraftInterceptor : ExternalDraftInterceptor {
    override suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit> {
        // Always reports success and leaves the draft untouched.
        return Result.success(Unit)
    }
}
