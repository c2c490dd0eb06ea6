/*
 * Parcelable outcome of a preview: which Uri was shown and whether its selection changed.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class PreviewResult(
    val selectionChanged: Boolean,
    val uri: Uri,
) : Parcelable
