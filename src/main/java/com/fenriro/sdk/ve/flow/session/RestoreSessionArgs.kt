/*
 * Bundles a stack of SDK fragments, a force-restore flag and an entry point.
 */
package com.fenriro.sdk.ve.flow.session

import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import java.util.Stack

data class RestoreSessionArgs(
    val session: Stack<SdkBaseFragment>,
    val forceRestore: Boolean,
    val entryPoint: EntryPoint
)
