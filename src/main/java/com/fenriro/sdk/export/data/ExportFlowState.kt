/*
 * Outcome of an export flow: either exported videos with their bundle and preview, or a failure
 * with an optional throwable.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle

sealed class ExportFlowState {

    data class Success(
            val videoList: List<ExportedVideo>,
            val exportBundle: Bundle,
            val preview: ExportedPreview,
    ) : ExportFlowState()

    data class Failure(
            val exportedTaskException: Throwable?
    ) : ExportFlowState()
}
