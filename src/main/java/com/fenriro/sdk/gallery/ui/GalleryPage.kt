package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.Album

/**
 * Interface that defines the primary methods used by the Fragment.
 */
interface GalleryPage {

    /**
     * Called when the fragment is asked to update paddings in the grid.
     *
     * @param bottomPadding The bottom padding.
     */
    fun onHandleLayoutChanges(bottomPadding: Int)

    /**
     * Identifies if the back press handled by the current fragment.
     *
     * @return True if event was handled, otherwise false.
     */
    fun onHandleBackPressed(): Boolean

    /**
     * Updates the list of resources.
     *
     * @param selectedAlbum The current selected folder.
     */
    fun onRequestList(selectedAlbum: Album)

    /**
     * Updates the list of current selected resources.
     *
     * @param selectedItems The list of selected resources.
     */
    fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>)

}
