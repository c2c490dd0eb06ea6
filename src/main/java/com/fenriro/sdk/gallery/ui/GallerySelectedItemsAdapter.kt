/*
 * Shows the resources picked in the gallery as thumbnails whose delete button passes the resource
 * to clickCallback. The ListAdapter holds the list. Each ViewHolder keeps the last bound resource,
 * so its one click listener reports what the row shows now. bind sets the duration label and the
 * thumbnail from the resource's type and validation result.
 */
package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemSelectedGalleryThumbnailBinding

internal class GallerySelectedItemsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit,
) : ListAdapter<GalleryResource, GallerySelectedItemsAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Folds the 128-bit thumbnail UUID into a Long by XOR of its two halves; for example, halves
     * 0x0F and 0xF0 give 0xFF.
     */
    override fun getItemId(position: Int): Long {
        // RecyclerView.NO_ID is used when no item is available at this position.
        val item = getItem(position) ?: return RecyclerView.NO_ID
        val uuid = item.provideThumbId().uuid
        return uuid.leastSignificantBits xor uuid.mostSignificantBits
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSelectedGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding, clickCallback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    inner class ViewHolder(
        private val binding: ItemSelectedGalleryThumbnailBinding,
        onItemClicked: (GalleryResource) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null until the first bind, and each bind overwrites it, so a recycled row reports its
         * latest resource rather than the one it was created for.
         */
        var item: GalleryResource? = null

        init {
            // Registered once per holder here rather than in bind, so rebinding never adds another
            // listener; a click before any bind does nothing.
            binding.selectedDeleteButton.setOneFirePerIntervalClickListener {
                item?.let { onItemClicked(it) }
            }
        }

        fun bind(item: GalleryResource) {
            this.item = item
            // Images hide the duration label and videos show their formatted duration, so a reused
            // row never keeps a stale label.
            when (item) {
                is ImageGalleryResource -> {
                    binding.selectedDurationLabelView.visibility = View.GONE
                }
                is VideoGalleryResource -> {
                    binding.selectedDurationLabelView.visibility = View.VISIBLE
                    binding.selectedDurationLabelView.text =
                        durationFormatter.format(item.provideDuration())
                }
            }
            // A null result shows the plain placeholder, VALID_FILE loads the thumbnail with the
            // error drawable as fallback, and every other result shows the error drawable without
            // loading anything.
            when (item.validationResult) {
                null -> {
                    binding.selectedThumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder)
                }

                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        view = binding.selectedThumbnailImageView,
                        uri = item.sourceUri,
                        errorPlaceholderRes = com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error,
                    )
                }

                else -> {
                    binding.selectedThumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
                }
            }
        }
    }

}
