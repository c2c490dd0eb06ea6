/*
 * Packs into a Parcelable what a media preview needs to show one item and animate it in from its
 * thumbnail's rectangle.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.util.Size
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class PreviewArgs(
    val requestKey: String,
    val isSelected: Boolean,
    val uri: Uri,
    val mediaSize: Size,
    val isVideo: Boolean,
    val thumbPos: Rect,
) : Parcelable
