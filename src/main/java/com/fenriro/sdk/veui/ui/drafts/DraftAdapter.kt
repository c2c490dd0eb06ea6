/*
 * Shows drafts in a RecyclerView list, one view holder per row, with row identity based on each
 * draft's creation timestamp. DIFF_CALLBACK uses that timestamp to match rows between submitted
 * lists, and getItemId returns the same value as the stable ID. Each holder's click listeners are
 * attached once, when the holder is created. onBind stores the draft in itemView.tag, and the
 * listeners read it from there to pass to the click callbacks.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemDraftBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator

/**
 * Rows count as the same draft when their creation timestamps match. Contents are compared with
 * Draft's equals, so a change in any compared field causes a rebind.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Draft>() {

    override fun areItemsTheSame(
        oldItem: Draft,
        newItem: Draft
    ): Boolean = oldItem.creationTimestampMs == newItem.creationTimestampMs

    override fun areContentsTheSame(
        oldItem: Draft,
        newItem: Draft
    ): Boolean = oldItem == newItem
}

internal class DraftAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val draftNameProvider: DraftNameGenerator,
    private val onItemClicked: (draft: Draft) -> Unit,
    private val onOptionsClicked: (draft: Draft, anchor: View) -> Unit
) : ListAdapter<Draft, AbstractViewHolder<Draft>>(DIFF_CALLBACK) {

    init {
        // Stable IDs let RecyclerView keep views matched to the same drafts across updates.
        setHasStableIds(true)
    }

    /**
     * The ID key matches DIFF_CALLBACK, so two drafts with the same timestamp would get the same
     * ID. A null item maps to -1.
     */
    override fun getItemId(position: Int): Long = getItem(position)?.creationTimestampMs ?: -1

    override fun onBindViewHolder(
        holder: AbstractViewHolder<Draft>,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<Draft> {
        return DraftViewHolder(ItemDraftBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class DraftViewHolder(private val viewBinding: ItemDraftBinding) :
        AbstractViewHolder<Draft>(viewBinding.root) {

        init {
            // Each holder is reused for many rows, so the listeners read whatever draft onBind
            // last stored in the tag. Before the first bind the tag holds no Draft, and a click
            // does nothing.
            viewBinding.draftItemThumbnailImage.setOneFirePerIntervalClickListener {
                (itemView.tag as? Draft)?.let {
                    onItemClicked(it)
                }
            }
            viewBinding.draftOptionsButton.setOneFirePerIntervalClickListener { view ->
                (itemView.tag as? Draft)?.let {
                    onOptionsClicked(it, view)
                }
            }
        }

        override fun onBind(data: Draft) {
            imageLoader.loadThumbnail(
                viewBinding.draftItemThumbnailImage,
                data.preview.uri,
                null,
                R.drawable.bg_image_placeholder_error
            )
            viewBinding.draftItemThumbnailImage.rotation = data.preview.rotation.angle.toFloat()
            viewBinding.draftNameText.text = draftNameProvider.provide(data.sameDayIndex, data.creationTimestampMs)
            // A duration of zero or less shows an empty label instead of a formatted time.
            viewBinding.draftDurationText.text =
                if (data.durationMs > 0) {
                    durationFormatter.format(data.durationMs)
                } else {
                    ""
                }
            // The tag is set after every view has been updated, so a click always gets the draft
            // those views now show.
            itemView.tag = data
        }
    }
}
