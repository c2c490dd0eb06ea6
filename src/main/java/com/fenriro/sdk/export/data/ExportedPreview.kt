/*
 * Immutable holder for the Uri of an exported preview image.
 */
package com.fenriro.sdk.export.data

import android.net.Uri

data class ExportedPreview(
    val imageUri: Uri
)
