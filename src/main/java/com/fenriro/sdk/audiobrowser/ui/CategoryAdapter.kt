/*
 * Shows audio content categories as rows with an optional icon, a title and an optional
 * background, and calls onClick with the tapped category. ListAdapter diffs each submitted list
 * off the main thread using the diff callback object, which keys rows by internalId. The inner
 * view holder reads onClick from the adapter it belongs to.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class CategoryAdapter(private val onClick: (AudioContentCategory) -> Unit) :
    ListAdapter<AudioContentCategory, CategoryAdapter.SoundstripeCategoryViewHolder>(
        SoundstripeCategoryDiffCallback
    ) {

    override fun onBindViewHolder(holder: SoundstripeCategoryViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): SoundstripeCategoryViewHolder {
        val binding = ItemMusicCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SoundstripeCategoryViewHolder(binding)
    }

    /**
     * Rows count as the same when their internalId matches, so a changed title or icon rebinds
     * that row in place instead of removing it and inserting it again.
     */
    object SoundstripeCategoryDiffCallback :
        DiffUtil.ItemCallback<AudioContentCategory>() {
        override fun areItemsTheSame(
            oldItem: AudioContentCategory,
            newItem: AudioContentCategory
        ): Boolean {
            return oldItem.internalId == newItem.internalId
        }

        override fun areContentsTheSame(
            oldItem: AudioContentCategory,
            newItem: AudioContentCategory
        ): Boolean {
            return oldItem == newItem
        }
    }

    internal inner class SoundstripeCategoryViewHolder(private val binding: ItemMusicCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContentCategory) = with(binding) {
            // Clearing the image when there is no icon keeps a recycled holder from showing the
            // previous category's icon.
            data.iconResId?.let(categoryImage::setImageResource) ?: categoryImage.setImageDrawable(null)
            categoryName.text = data.title
            // A null backgroundResId passes null to setBackground, which likewise removes a
            // background left over from an earlier bind.
            root::setBackground.invoke(data.backgroundResId?.let { root.resources.getDrawable(it, root.context.theme) })
            root.setOneFirePerIntervalClickListener { onClick(data) }
        }
    }
}
