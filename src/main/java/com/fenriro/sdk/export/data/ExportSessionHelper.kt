package com.fenriro.sdk.export.data

/**
 * Clears the editing session once its export succeeded.
 */
interface ExportSessionHelper {
    fun cleanSessionData()
}

/**
 * Keeps every session.
 */
class EmptyExportSessionHelper : ExportSessionHelper {
    override fun cleanSessionData() {
    }
}
