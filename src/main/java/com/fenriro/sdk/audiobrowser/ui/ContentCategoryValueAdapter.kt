/*
 * Lists AudioContent.Category items as plain title rows. On a tap it passes the wrapped
 * AudioContentCategory to onClick, not the wrapper. Submitted lists are diffed with DiffCallback,
 * and each TagsViewHolder binds one wrapper taken from currentList.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.databinding.ItemContentCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class ContentCategoryValueAdapter(private val onClick: (AudioContentCategory) -> Unit) :
    ListAdapter<AudioContent.Category, ContentCategoryValueAdapter.TagsViewHolder>(
        DiffCallback
    ) {

    override fun onBindViewHolder(holder: TagsViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): TagsViewHolder {
        val binding = ItemContentCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagsViewHolder(binding)
    }

    /**
     * Identity comes from the wrapped data's internalId. Content equality uses == on the whole
     * wrapper, so a difference in any compared field rebinds the row, even though only the title
     * is shown.
     */
    object DiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {
        override fun areItemsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            return oldItem.data.internalId == newItem.data.internalId
        }

        override fun areContentsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            return oldItem == newItem
        }
    }

    internal inner class TagsViewHolder(private val binding: ItemContentCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) = with(binding) {
            // Only the title is bound, with no image or background, so nothing else needs
            // resetting when the holder is recycled.
            categoryName.text = data.data.title
            root.setOneFirePerIntervalClickListener { onClick(data.data) }
        }
    }
}
