/*
 * Lists albums with title, item count and thumbnail, and calls onAlbumClickedCallback with a row's
 * album when that row is tapped. The ListAdapter diffs each new list with the title-keyed callback
 * at the end of the file. Each bind resets the row's texts, listener and image, so recycled views
 * carry nothing over.
 */
package com.fenriro.sdk.gallery.ui.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.databinding.ItemAlbumBinding

internal class AlbumAdapter(
    private val imageLoader: ImageLoader,
    private val onAlbumClickedCallback: (album: Album) -> Unit
) : ListAdapter<Album, AlbumAdapter.AlbumViewHolder>(DIFF_CALLBACK) {

    init {
        // No stable ids, so RecyclerView tracks rows by adapter position and the title-based diff.
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view = ItemAlbumBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    inner class AlbumViewHolder(private val viewBinding: ItemAlbumBinding): RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * Plain decimal count, e.g. 12 becomes "12".
         */
        private fun getFormattedItemsCount(album: Album): String {
            return album.itemsCount.toString()
        }

        fun bind(album: Album) {
            // Set up the album title
            viewBinding.apply {
                // Only an empty title falls back to the localized untitled text; a title made of
                // spaces is shown as is.
                albumItemTitleView.text = album.title.ifEmpty {
                    root.context.getString(R.string.gallery_album_untitled)
                }
                albumItemImagesCountView.text = getFormattedItemsCount(album)

                // Configure click listener for album selection
                root.setOnClickListener {
                    // The listener is replaced on every bind and captures this album, so a
                    // recycled row reports its current album.
                    onAlbumClickedCallback(album)
                }

                // Load album thumbnail using album URI
                if (album.validationResult == MediaValidationResultType.VALID_FILE) {
                    // Only VALID_FILE loads the full image through loadImage; every other result
                    // shows the error drawable directly.
                    imageLoader.loadImage(
                        view = albumItemThumbnailView,
                        uri = album.sourceUri,
                        errorPlaceholderRes = com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )
                } else {
                    albumItemThumbnailView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
                }
            }
        }
    }
}

/**
 * Rows match by title. If a matched album changes in any other field, that row is rebound rather
 * than removed and inserted.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Album>() {
    // Albums that share a title count as the same row to the diff.
    override fun areItemsTheSame(oldItem: Album, newItem: Album) =
        oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: Album, newItem: Album) =
        oldItem == newItem
}
