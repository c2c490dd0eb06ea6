/*
 * Tells a RecyclerView list differ to match gallery items by source URI and to rebind them when
 * the album or validation result changes.
 */
package com.fenriro.sdk.gallery.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.gallery.data.GalleryResource

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryResource>() {
    override fun areItemsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean =
        oldItem.sourceUri == newItem.sourceUri

    override fun areContentsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean =
        oldItem.album == newItem.album && oldItem.validationResult == newItem.validationResult

    // When the validation result changed, the new item itself becomes the payload, so a partial
    // rebind can read it; otherwise the default payload is used.
    override fun getChangePayload(oldItem: GalleryResource, newItem: GalleryResource): Any? =
        if (oldItem.validationResult == newItem.validationResult) super.getChangePayload(oldItem, newItem) else newItem
}
