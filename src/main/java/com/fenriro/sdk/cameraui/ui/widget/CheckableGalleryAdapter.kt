/*
 * Shows a list of checkable gallery thumbnails, one row for each CheckableSimpleGalleryResource,
 * and passes taps to onSelectItemCallback. Rows are matched by source uri, both for diffing and
 * for the stable ids, so RecyclerView keeps tracking a row while the list is replaced. Binding a
 * row first draws its content (the loaded image or a placeholder, plus the video duration) and
 * then stores the item in the row's tag and applies its checked state. The click listener reads
 * the item back from that tag, so a tap always acts on the item most recently bound to that row.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.os.ParcelUuid
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.databinding.ItemSimpleGalleryThumbBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.UUID

// Items are keyed by source uri, as are their ids.
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {
    // Two items are the same row when their source uris are equal, even if other fields such as
    // the checked flag differ.
    override fun areItemsTheSame(oldItem: CheckableSimpleGalleryResource, newItem: CheckableSimpleGalleryResource) =
        oldItem.data.sourceUri == newItem.data.sourceUri

    // Uses the item's equals, so a change in checked state or validation result that equals sees
    // causes a rebind.
    override fun areContentsTheSame(oldItem: CheckableSimpleGalleryResource, newItem: CheckableSimpleGalleryResource) =
        oldItem == newItem
}

class CheckableGalleryAdapter(
    private val imageLoader: ImageLoader?,
    private val durationFormatter: DurationFormatter?,
    val onSelectItemCallback: (CheckableSimpleGalleryResource) -> Unit
) : ListAdapter<CheckableSimpleGalleryResource, CheckableGalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    private companion object {
        const val TAG = "CheckableGalleryAdapter"
    }

    init {
        // Stable ids only work if getItemId returns the same id for the same item each time, which
        // the uri-based hash below ensures.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        getItem(position)?.let {
            // Stable id derived from a name-based UUID of the source uri
            val galleryResourceId = ParcelUuid(
                UUID.nameUUIDFromBytes(it.data.sourceUri.toString().toByteArray(Charsets.UTF_8))
            ).uuid
            // Folds the 128-bit UUID into the 64-bit id by XOR of its halves; nameUUIDFromBytes is
            // deterministic, so one uri always maps to one id.
            return galleryResourceId.mostSignificantBits xor
                    galleryResourceId.leastSignificantBits
        } ?: return RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = currentList[position]
        holder.onBind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemSimpleGalleryThumbBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class ViewHolder(
        val binding: ItemSimpleGalleryThumbBinding
    ) : AbstractViewHolder<CheckableSimpleGalleryResource>(binding.root) {

        init {
            // Taps are throttled to one for each interval, and the item comes from the tag set in
            // bindSelection.
            containerView.setOneFirePerIntervalClickListener {
                (containerView.tag as? CheckableSimpleGalleryResource)
                    ?.let { selectedItem ->
                        if (selectedItem.checked && selectedItem.uncheckable) {
                            return@let
                        }
                        if (selectedItem.data !is Empty) {
                            val validationResultType =
                                selectedItem.data.validationResultType ?: return@setOneFirePerIntervalClickListener
                            // An invalid file still reaches the callback after the snackbar is
                            // shown.
                            if (validationResultType != MediaValidationResultType.VALID_FILE) {
                                containerView.showSnackbar(com.fenriro.sdk.cameraui.R.string.background_effect_invalid_file)
                            }
                        }
                        onSelectItemCallback(selectedItem)
                    }
            }
        }

        private fun bindData(data: CheckableSimpleGalleryResource) {
            // Duration text is written only for videos; for other items the view may keep old text
            // from a recycled row, but it is hidden below.
            if (data.data is Video) {
                binding.checkableThumbView.checkableGalleryItemBinding.durationView.text =
                    durationFormatter?.format(data.data.duration)
            }
            val isValidFile = data.data.validationResultType == MediaValidationResultType.VALID_FILE
            val isVideo = data.data is Video
            // Duration is visible only for a video whose file validated.
            val isShowDuration = isVideo && isValidFile
            binding.checkableThumbView.checkableGalleryItemBinding.durationView.isVisible =
                isShowDuration
            if (isValidFile) {
                // Both callbacks hide the throbber; if imageLoader is null nothing loads and the
                // throbber keeps its current visibility.
                imageLoader?.loadThumbnail(
                    view = binding.checkableThumbView.checkableGalleryItemBinding.thumbImageView,
                    uri = data.data.sourceUri,
                    errorPlaceholderRes = R.drawable.bg_image_placeholder_error,
                    onResourceReady = { binding.checkableThumbTrobber.isVisible = false },
                    onFailed = { binding.checkableThumbTrobber.isVisible = false }
                )
            } else {
                // Empty items get the empty thumb, a pending (null) validation gets the loading
                // placeholder, and any other non-valid result gets the error placeholder.
                val imageResId = if (data.data is Empty) {
                    com.fenriro.sdk.cameraui.R.drawable.bg_empty_gallery_thumb
                } else {
                    val validationResultType = data.data.validationResultType
                    if (validationResultType == null) {
                        R.drawable.bg_image_placeholder_loading
                    } else {
                        R.drawable.bg_image_placeholder_error
                    }
                }
                binding.checkableThumbView.checkableGalleryItemBinding.thumbImageView.setImageResource(
                    imageResId
                )
                binding.checkableThumbTrobber.isVisible = false
            }
        }

        private fun bindSelection(data: CheckableSimpleGalleryResource) {
            // Must be refreshed on every bind because recycled rows otherwise keep a stale item
            // for the click listener.
            containerView.tag = data
            binding.checkableThumbView.apply {
                setResource(data)
                animateScale()
            }
        }

        override fun onBind(data: CheckableSimpleGalleryResource) {
            // Content is bound before selection, so the tag and checked state are set last.
            bindData(data)
            bindSelection(data)
        }
    }
}
