package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * Because equals is overridden, sets and lists match entries by resource alone, whatever their
 * selectedIndex.
 */
data class SelectedGalleryResource(
    val resource: GalleryResource,
    val selectedIndex: Int
) {

    // Equality and hash depend only on the resource, not on its selection index
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedGalleryResource) return false
        return resource == other.resource
    }

    override fun hashCode(): Int = resource.hashCode()
}
