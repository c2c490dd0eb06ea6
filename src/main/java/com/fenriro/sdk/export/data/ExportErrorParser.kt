/*
 * Contract for mapping an export throwable, possibly null, to ExportError.
 */
package com.fenriro.sdk.export.data

interface ExportErrorParser {

    fun parse(t: Throwable?): ExportError

}
