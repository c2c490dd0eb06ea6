/*
 * Parcelable arguments for one gallery fragment: its open mode, whether multi-choice is allowed
 * (yes by default), and which media it lists (EMPTY unless given).
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class GalleryArgs(
    val mode: OpenGalleryMode,
    val supportsMultiChoice: Boolean = true,
    val galleryMediaType: GalleryMediaType = GalleryMediaType.EMPTY,
) : Parcelable
