package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.Session
import java.util.Stack

/**
 * Restore parameters for session.
 */
sealed class DraftRestoreParams {

    /**
     * Single draft restore parameters
     */
    data class SingleDraft(val sessionStack: Stack<Session>, val forceRestore: Boolean): DraftRestoreParams()

    /**
     * Continue with multiple draft support.
     */
    object MultipleDrafts: DraftRestoreParams()
}
