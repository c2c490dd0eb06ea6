/*
 * Parcelable options for the gallery pager: which media tabs are offered, selection bounds (at
 * least 1, no upper cap by default) and the open mode.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

@Parcelize
data class GalleryPagerArgs(
    val supportsVideo: Boolean = true,
    val supportsImage: Boolean = true,
    val supportsAllMedia: Boolean = false,
    val maxItems: Int = Int.MAX_VALUE,
    val minItems: Int = 1,
    val mode: OpenGalleryMode = OpenGalleryMode.NORMAL,
) : Parcelable
