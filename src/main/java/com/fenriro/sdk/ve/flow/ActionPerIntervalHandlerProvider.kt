/*
 * Function object that returns a freshly constructed ActionPerIntervalHandler on each call.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.domain.ActionPerIntervalHandler

internal object ActionPerIntervalHandlerProvider : () -> ActionPerIntervalHandler {
    override operator fun invoke() = ActionPerIntervalHandler()
}
