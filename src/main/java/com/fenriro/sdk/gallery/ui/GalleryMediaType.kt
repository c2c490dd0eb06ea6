/*
 * Links each kind of gallery tab to the media types it lists and to a plurals resource for its
 * selection count text.
 */
package com.fenriro.sdk.gallery.ui

import androidx.annotation.PluralsRes
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.R

internal enum class GalleryMediaType(
    val mediaTypes: ArrayList<MediaType>,
    @PluralsRes private val selectionPluralRes: Int
) {
    VIDEO(arrayListOf(MediaType.Video), R.plurals.gallery_selection_count_description_video),
    IMAGE(arrayListOf(MediaType.Image), R.plurals.gallery_selection_count_description_image),
    MIX(
        arrayListOf(MediaType.Image, MediaType.Video),
        R.plurals.gallery_selection_count_description_mix
    ),
    /**
     * EMPTY lists no media types and passes 0 where the others pass a plurals resource.
     */
    EMPTY(arrayListOf(), 0);
}
