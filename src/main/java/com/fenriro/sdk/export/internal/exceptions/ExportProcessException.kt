/*
 * Internal exception for a failed export step, with a message that is empty by default.
 */
package com.fenriro.sdk.export.internal.exceptions

internal class ExportProcessException(msg: String = "") : Exception(msg)
