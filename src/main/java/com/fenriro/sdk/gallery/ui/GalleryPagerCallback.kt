package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * An interface that defines methods used by Tab Fragments to interact with selection logic.
 */
interface GalleryPagerCallback {

    /**
     * Invoked when a user clicked the gallery item.
     *
     * @param item a clicked [GalleryResource].
     */
    fun changeSelection(item: GalleryResource)

    /**
     * Invoked when gallery clears selection.
     *
     * @param items to clear. Item may be already selected.
     */
    fun clearSelections(items: List<GalleryResource>? = null)

    /**
     * Invoked when gallery should determine if resource in selection or not.
     *
     * @param item a [GalleryResource].
     */
    fun isSelected(item: GalleryResource): Boolean

    /**
     * Called when a user wants to open a camera.
     */
    fun openCamera()

    /**
     * Sets the current page of the gallery.
     *
     * @param page the current view of Gallery.
     */
    fun setCurrentPage(page: GalleryPage)

}
