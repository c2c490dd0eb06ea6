/*
 * Shows gallery thumbnails in a RecyclerView and reflects which ones the user has selected, with
 * an ordinal badge on each selection button. Items arrive through ListAdapter diffing, while the
 * selection is kept separately in the adapter and pushed to bound holders as partial-bind
 * payloads, so a selection change redraws only the button and badge and reloads no thumbnail. A
 * GalleryResource sent as a payload redraws only that item's validation state. Each ViewHolder
 * keeps its current item, so listeners set once at creation always report whatever is bound now.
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
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.yShiftAnimator
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.CameraGalleryResource
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemGalleryThumbnailBinding

class GalleryAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit,
    private val longClickCallback: (View, GalleryResource) -> Unit
) :
    ListAdapter<GalleryResource, GalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Read when a holder binds, to place the selection button without animation; assigning it does
     * not notify any holder.
     */
    var serialNumberVisible: Boolean = false

    /**
     * Mirrors the last list given to updateSelection; holders find their entry by resource
     * equality.
     */
    private val selection = mutableListOf<SelectedGalleryResource>()

    val hasSelection: Boolean
        get() = selection.isNotEmpty()

    init {
        setHasStableIds(true)
    }

    /**
     * Folds the thumb UUID's two 64-bit halves together with xor, e.g. halves 0xF0 and 0x0F give
     * id 0xFF; an item without a thumb id gets NO_ID.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.provideThumbId()?.uuid?.let {
        it.mostSignificantBits xor it.leastSignificantBits
    } ?: RecyclerView.NO_ID

    fun updateSelection(selectedItems: MutableList<SelectedGalleryResource>) {
        // Deselected items plus every still-selected one are redrawn, since a remaining item's
        // badge index may have shifted; old [A,B] and new [B] gives [A,B].
        val difference = selection.filter { !selectedItems.contains(it) } + selectedItems
        selection.clear()
        selection.addAll(selectedItems)

        // Positions are keyed by source URI string; if two items share a URI, toMap keeps the
        // later index, and resources not in the current list are skipped below.
        val itemsMapping = currentList.mapIndexed { index, item ->
            item.sourceUri.toString() to index
        }.toMap()

        difference.forEach { selectedResource ->
            itemsMapping[selectedResource.resource.sourceUri.toString()]?.also { position ->
                notifyItemChanged(position, SELECTION_CHANGED_MARKER)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(
            binding,
            { clickCallback(it) },
            { view, item -> longClickCallback(view, item) }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return

        holder.bind(item)
        // Immediate placement, so a recycled holder does not replay the show or hide animation.
        holder.setSerialNumberVisibility(serialNumberVisible, true)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) = when {
        // RecyclerView may merge several payloads into one call; an empty list means a full bind
        // was requested.
        payloads.isEmpty() -> onBindViewHolder(holder, position)
        else -> payloads.forEach { payload ->
            when (payload) {
                // Payloads of any other type are ignored.
                SELECTION_CHANGED_MARKER -> holder.updateSelected()
                is GalleryResource -> holder.displayValidationState(payload)
            }
        }
    }

    inner class ViewHolder(
        private val containerViewBinding: ItemGalleryThumbnailBinding,
        private val onItemClicked: (GalleryResource) -> Unit,
        private val onItemLongClicked: (View, GalleryResource) -> Unit,
    ) : RecyclerView.ViewHolder(containerViewBinding.root) {

        /**
         * Null until the first bind; until then the listeners and updateSelected do nothing.
         */
        private var item: GalleryResource? = null

        private val radioButtonHeight = containerViewBinding.root.context.resources.getDimension(
            R.dimen.gallery_radio_button_height
        )

        /**
         * Listeners read item when the event fires, so they follow rebinding without being
         * registered again.
         */
        init {
            containerViewBinding.root.setOneFirePerIntervalClickListener {
                item?.let(onItemClicked)
            }

            containerViewBinding.root.setOnLongClickListener {
                item?.let { onItemLongClicked(containerViewBinding.root, it) }
                // Returning true marks the long click as consumed, so Android does not also
                // deliver a normal click.
                true
            }
        }

        fun updateSelected() {
            item?.let {
                val isSelected = selection.any { it.resource == item }
                containerViewBinding.selectRadioBtn.updateCheckedState(isSelected)
                updateSerial(isSelected)
            }
        }

        fun bind(item: GalleryResource) {
            this.item = item

            // Only video items show a duration; camera and image items hide the label.
            if (item is CameraGalleryResource || item is ImageGalleryResource) {
                containerViewBinding.durationLabelView.visibility = View.GONE
            } else if (item is VideoGalleryResource) {
                containerViewBinding.durationLabelView.visibility = View.VISIBLE
                containerViewBinding.durationLabelView.text =
                    durationFormatter.format(item.provideDuration())
            }

            displayValidationState(item)
        }

        fun displayValidationState(newItem: GalleryResource) {
            this.item = newItem
            // Only VALID_FILE loads the real thumbnail and shows the selection button; null shows
            // the plain placeholder, CAMERA the camera icon, and every other result the error
            // placeholder.
            when (newItem.validationResult) {
                null -> {
                    containerViewBinding.thumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder)
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                }
                MediaValidationResultType.CAMERA -> {
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE

                    containerViewBinding.thumbnailImageView.setImageResource(R.drawable.ic_gallery_camera_item)
                }
                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        view = containerViewBinding.thumbnailImageView,
                        uri = newItem.sourceUri,
                        errorPlaceholderRes = com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )

                    containerViewBinding.selectRadioBtnContainer.visibility = View.VISIBLE

                    // This path also runs for GalleryResource payloads, which skip bind, so button
                    // placement and selection are restored here.
                    setSerialNumberVisibility(serialNumberVisible, true)
                    updateSelected()
                }
                else -> {
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                    containerViewBinding.thumbnailImageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
                }
            }
        }

        /**
         * Immediate mode sets the end state directly: with a button height of 24px, visible means
         * translationY 24 and hidden means 0 and INVISIBLE. Otherwise fade-in always starts from
         * 0, while fade-out starts from the current translation.
         */
        fun setSerialNumberVisibility(visible: Boolean, immediate: Boolean) = when {
            immediate -> {
                containerViewBinding.selectRadioBtn.apply {
                    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                    containerViewBinding.selectRadioBtn.translationY = if (visible) radioButtonHeight else 0F
                }

                Unit
            }
            visible -> animateMultiSelectFadeIn()
            else -> animateMultiSelectFadeOut()
        }

        private fun updateSerial(selected: Boolean) {
            when {
                selected -> {
                    val selectedResource = selection.firstOrNull { it.resource == item }
                    // Only an index above 0 is shown, so index 3 gives "3", while 0, a negative
                    // index or no matching entry gives an empty badge.
                    val markerText = selectedResource?.selectedIndex?.takeIf { it > 0 }
                        ?.toString() ?: ""

                    containerViewBinding.selectRadioBtn.serialNumber = markerText
                }
                else -> {
                    containerViewBinding.selectRadioBtn.serialNumber = ""
                }
            }

            // Asks the button to redraw so the new badge text appears.
            containerViewBinding.selectRadioBtn.invalidate()
        }

        private fun animateMultiSelectFadeIn() =
            containerViewBinding.selectRadioBtn.yShiftAnimator(0F, radioButtonHeight).animate(
                onAnimationStart = { containerViewBinding.selectRadioBtn.visibility = View.VISIBLE }
            )

        private fun animateMultiSelectFadeOut() =
            containerViewBinding.selectRadioBtn.yShiftAnimator(
                containerViewBinding.selectRadioBtn.translationY,
                0F
            ).animate(
                onAnimationEnd = { containerViewBinding.selectRadioBtn.visibility = View.INVISIBLE }
            )
    }

    companion object {
        /**
         * Matched by equality in the payload handler and kept apart from GalleryResource payloads,
         * which are matched by type.
         */
        private const val SELECTION_CHANGED_MARKER = 1
    }
}
