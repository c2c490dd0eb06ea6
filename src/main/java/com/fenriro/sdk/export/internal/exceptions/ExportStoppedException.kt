/*
 * Signals that an export was stopped, with a default message.
 */
package com.fenriro.sdk.export.internal.exceptions

internal class ExportStoppedException(
    override val message: String? = "Export was stopped"
) : Exception(message)
