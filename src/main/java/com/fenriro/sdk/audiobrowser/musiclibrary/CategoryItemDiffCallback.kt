package com.fenriro.sdk.audiobrowser.musiclibrary

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.audiobrowser.domain.AudioContent

/**
 * Categories match by their id; any other change of the category counts as a content change.
 */
internal class CategoryItemDiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {
    override fun areItemsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category): Boolean =
        oldItem.data.internalId == newItem.data.internalId

    override fun areContentsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category): Boolean =
        oldItem == newItem
}
