/*
 * Wraps a nullable File as a file-scheme Uri, mapping null to Uri.EMPTY.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File

internal open class UriHelper {
    open fun File?.toUri(): Uri = this?.let { Uri.fromFile(it) } ?: Uri.EMPTY
}
