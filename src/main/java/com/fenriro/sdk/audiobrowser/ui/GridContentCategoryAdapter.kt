/*
 * Shows AudioContent.Category items as grid tiles with a title and a rounded cover image, and
 * passes the wrapped AudioContentCategory to onClick on a tap. Binding a tile sends its imageUrl
 * through loadPlaylistCover. That method either shows defaultBgResource directly or hands a scaled
 * preview Uri to the injected ImageLoader, together with a placeholder, a corner radius and a
 * timeout. Lists are diffed with DiffCallback, which matches tiles by internalId.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemGridContentCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class GridContentCategoryAdapter(
    private val imageLoader: ImageLoader,
    @DrawableRes private val defaultBgResource: Int,
    private val onClick: (AudioContentCategory) -> Unit
) : ListAdapter<AudioContent.Category, GridContentCategoryAdapter.ContentViewHolder>(
    DiffCallback
) {

    companion object {
        /**
         * COVER_SIZE is the size passed to buildScaledPreviewUri, and LOADING_COVER_TIMEOUT_MS is
         * handed to the image loader as its timeout in milliseconds.
         */
        private const val COVER_SIZE = 450
        private const val LOADING_COVER_TIMEOUT_MS = 8000
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val binding = ItemGridContentCategoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ContentViewHolder(binding)
    }

    private fun loadPlaylistCover(
        imageView: ImageView,
        imageUrl: String?,
        cornerRadiusPx: Int
    ) {
        val previewUrl = imageUrl.buildScaledPreviewUri(COVER_SIZE)
        // When buildScaledPreviewUri yields Uri.EMPTY, no load is started and the default
        // background is set at once, which also replaces any cover left on a recycled view.
        if (previewUrl == Uri.EMPTY) {
            imageView.setImageResource(defaultBgResource)
        } else {
            // Otherwise the loader gets the bundled placeholder drawable and defaultBgResource as
            // its next two arguments, with the corner radius and timeout passed by name.
            imageLoader.loadImage(
                imageView,
                previewUrl,
                R.drawable.bg_music_library_collection_placeholder,
                defaultBgResource,
                cornerRadiusPx = cornerRadiusPx,
                timeoutMs = LOADING_COVER_TIMEOUT_MS
            )
        }
    }

    object DiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {
        override fun areItemsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            return oldItem.data.internalId == newItem.data.internalId
        }

        /**
         * A change only in other fields of the wrapped data leaves the tile unchanged on screen.
         */
        override fun areContentsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ): Boolean {
            // Contents compare the title and imageUrl, so a change in either triggers a rebind.
            return oldItem.data.title == newItem.data.title &&
                oldItem.data.imageUrl == newItem.data.imageUrl
        }
    }

    internal inner class ContentViewHolder(private val binding: ItemGridContentCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) = with(binding) {
            nameView.text = data.data.title
            // The rounding dimension is read from resources on each bind and converted to whole
            // pixels.
            loadPlaylistCover(
                coverView,
                data.data.imageUrl,
                root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
            )
            root.setOneFirePerIntervalClickListener { onClick(data.data) }
        }
    }
}
