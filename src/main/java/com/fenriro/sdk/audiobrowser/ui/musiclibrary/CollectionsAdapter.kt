/*
 * Shows music library collections as cells with a title and a rounded cover, and opens a
 * collection when its cell is tapped. ListAdapter diffs submitted lists with
 * CategoryItemDiffCallback. Each inner view holder uses the adapter's imageLoader and
 * actionCallback. Binding sets the title, requests a scaled cover and, once loading ends, switches
 * the title to a light colour.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryCollectionCellBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.musiclibrary.CategoryItemDiffCallback
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class CollectionsAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback,
) : ListAdapter<AudioContent.Category, CollectionsAdapter.CollectionViewHolder>(CategoryItemDiffCallback()) {

    companion object {
        const val VIEW_TYPE_COLLECTION = 22

        /**
         * Passed to buildScaledPreviewUri as the size of the requested cover preview.
         */
        private const val COVER_SIZE: Int = 256
    }

    inner class CollectionViewHolder(
        private val binding: ItemMusicLibraryCollectionCellBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun loadCollectionCover(
            view: ImageView,
            url: String?,
            imageRoundingPx: Int,
            onResourceReady: () -> Unit,
        ) {
            val preview = url.buildScaledPreviewUri(COVER_SIZE)

            imageLoader.loadThumbnail(
                view = view,
                uri = preview,
                placeholderRes = R.drawable.bg_music_library_collection_placeholder,
                errorPlaceholderRes = R.drawable.ic_music_library_collection_default,
                cornerRadiusPx = imageRoundingPx,
                isCircle = false,
                onResourceReady = { _ -> onResourceReady() },
                onFailed = onResourceReady,
            )
        }

        fun onBind(data: AudioContent.Category) = with(binding) {
            collectionName.text = data.data.title
            loadCollectionCover(
                view = collectionCover,
                url = data.data.imageUrl,
                imageRoundingPx = root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding),
                onResourceReady = { collectionName.setTextColor(
                    root.resources.getColor(R.color.musicLibraryCollectionLight)
                )},
            )

            // The listener captures this bind's data, so when the holder is rebound to another
            // position, taps go to the new category.
            root.setOneFirePerIntervalClickListener { actionCallback.onOpenCategory(data.data)}
        }
    }

    /**
     * Every row has the same type, 22, which is distinct from the header adapter's types 11 to 17.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE_COLLECTION

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val binding = ItemMusicLibraryCollectionCellBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CollectionViewHolder(binding)
    }

}
