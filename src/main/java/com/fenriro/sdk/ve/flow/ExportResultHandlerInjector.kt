package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import unnamed.ue
import unnamed.uh6

/**
 * Looks up again on every invoke; qualifier and parameters pass through unchanged, null included.
 */
class ExportResultHandlerInjector(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: uh6?,
    private val parameters: Function0<*>?
) : () -> ExportResultHandler {
    override operator fun invoke(): ExportResultHandler =
        ue.a(componentCallbacks).e(ExportResultHandler::class, qualifier, parameters)
}
