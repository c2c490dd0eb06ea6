/*
 * Shows playlist categories as tiles, each with a title, a rounded cover image and a click that
 * reports the category. Items arrive through ListAdapter's submitted list and are diffed by
 * PlaylistItemDiffCallback. Each bind goes through loadCoverImage, which falls back to the default
 * background resource when no cover URI can be built.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicPlaylistBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class PlaylistAdapter(
    private val imageLoader: ImageLoader,
    private val defaultBgResource: Int,
    private val onClick: (AudioContentCategory) -> Unit
) :
    ListAdapter<AudioContent.Category, PlaylistAdapter.PlaylistViewHolder>(PlaylistItemDiffCallback) {

    @Suppress("ObjectPropertyName")
    companion object {
        /**
         * Size passed to buildScaledPreviewUri when building the cover URI.
         */
        private const val COVER_SIZE = 512
        private const val LOADING_COVER_TIMEOUT_MS = 8000
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) =
        holder.onBind(currentList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val binding =
            ItemMusicPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaylistViewHolder(binding)
    }


    private fun loadCoverImage(view: ImageView, url: String?, cornerRadiusPx: Int) {
        val uri = url.buildScaledPreviewUri(COVER_SIZE)
        // An empty URI means there is nothing to load, so the default resource is set directly.
        // Otherwise the same resource serves as the placeholder while loading, with an 8000 ms
        // timeout.
        if (uri == Uri.EMPTY) {
            view.setImageResource(defaultBgResource)
        } else {
            imageLoader.loadImage(
                view = view,
                uri = uri,
                cornerRadiusPx = cornerRadiusPx,
                placeholderRes = defaultBgResource,
                timeoutMs = LOADING_COVER_TIMEOUT_MS
            )
        }
    }

    inner class PlaylistViewHolder(
        private val binding: ItemMusicPlaylistBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun onBind(data: AudioContent.Category) = with(binding) {
            nameView.text = data.data.title
            loadCoverImage(
                coverView,
                data.data.imageUrl,
                root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
            )
            // The listener is replaced on every bind, so a recycled holder reports the category it
            // currently shows, not an earlier one.
            root.setOneFirePerIntervalClickListener { onClick(data.data) }
        }
    }

    object PlaylistItemDiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {

        override fun areItemsTheSame(

            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            // Identity is the title alone: two categories with the same title count as one item,
            // and a renamed category is treated as a removal plus an insertion.
            return oldItem.data.title == newItem.data.title
        }

        override fun areContentsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            // Uses the category data's equals, so a same-titled item is rebound whenever that
            // comparison reports a difference.
            return oldItem.data == newItem.data
        }
    }
}
