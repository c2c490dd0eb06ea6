/*
 * Shows sticker statuses in a RecyclerView list, with a spinner cell for loading entries and a
 * square image cell for loaded stickers. A sticker cell shows a placeholder, loads the GIF preview
 * through the image loader and, once loaded, stores the resource and sticker on the view's tags.
 * One shared click listener builds creation params from the clicked view and passes them to the
 * callback.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

/**
 * Both checks use equals, so a changed status counts as a different item and is shown as a removal
 * plus an insertion rather than an in-place change.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StickerStatus>() {
    override fun areItemsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem == newItem

    override fun areContentsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem == newItem
}

internal class EditorStickersAdapter(
    private val imageLoader: ImageLoader,
    private val onStickerClickCallback: (StickerEffectCreationParams) -> Unit
) : ListAdapter<StickerStatus, AbstractViewHolder<*>>(DIFF_CALLBACK) {

    companion object {
        /**
         * View types.
         */
        const val VIEW_TYPE_GIF = 1
        const val VIEW_TYPE_PROGRESS = 3
    }

    /**
     * Applied as width and height only when a sticker holder is created, so set it before the list
     * is shown; existing holders keep their old size.
     */
    var itemSize = 0

    /**
     * When create returns null for the view, the click is dropped.
     */
    private val onClickListener = View.OnClickListener { view ->
        StickerEffectCreationParams.create(view)?.let(onStickerClickCallback)
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is StickerStatus.Success -> VIEW_TYPE_GIF
            is StickerStatus.InProgress -> VIEW_TYPE_PROGRESS
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        if (holder is StickerViewHolder) {
            // Only Success items get the GIF view type, so this cast holds.
            val item = getItem(position) as StickerStatus.Success
            holder.onBind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            VIEW_TYPE_GIF -> {
                val itemView = parent.context.layoutInflater
                    .inflate(R.layout.item_editor_sticker, parent, false)
                itemView.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
                StickerViewHolder(itemView as ImageView)
            }
            VIEW_TYPE_PROGRESS -> {
                val itemView = parent.context.layoutInflater
                    .inflate(R.layout.item_editor_gif_progress, parent, false)
                ProgressViewHolder(itemView)
            }
            else -> throw IllegalArgumentException("Unknown view type of sticker view holder")
        }
    }

    inner class StickerViewHolder(itemView: View) :
        AbstractViewHolder<StickerStatus.Success>(itemView) {

        override fun onBind(data: StickerStatus.Success) {
            val view = itemView as ImageView
            // Clears tags left by an earlier bind of a recycled view until this sticker's load
            // finishes.
            view.setTag(R.id.tag_editor_sticker_resource, null)
            view.setTag(R.id.tag_editor_sticker_data, null)
            view.setImageResource(R.drawable.ic_gif_placeholder)

            imageLoader.loadGif(view, Uri.parse(data.sticker.previewUrl)) { resource ->
                view.setTag(R.id.tag_editor_sticker_resource, resource)
                view.setTag(R.id.tag_editor_sticker_data, data.sticker)
            }
            view.setOnClickListener(onClickListener)
        }
    }

    class ProgressViewHolder(itemView: View) : AbstractViewHolder<Void>(itemView) {
        override fun onBind(data: Void) = Unit
    }
}
