/*
 * Signals an export encoding failure as an IOException, with a default message.
 */
package com.fenriro.sdk.export.internal.exceptions

import java.io.IOException

internal class ExportEncodingException(
    override val message: String? = "Encoding error"
) : IOException(message)
