/*
 * Binds a list of audio categories as genre cells. The ListAdapter diffs submitted lists with
 * CategoryItemDiffCallback. Each holder shows the category title, loads a cover scaled to
 * COVER_SIZE through the injected ImageLoader, and forwards taps to
 * MusicLibraryActionCallback.onOpenGenre. Every row reports VIEW_TYPE_GENRE, which
 * HomeRecyclerItemDecorator reads to give these cells two-column spacing.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryGenreCellBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.musiclibrary.CategoryItemDiffCallback
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class GenresAdapter(
  private val imageLoader: ImageLoader,
  private val actionCallback: MusicLibraryActionCallback
) : ListAdapter<AudioContent.Category, GenresAdapter.GenreViewHolder>(CategoryItemDiffCallback()) {

  /**
   * Every position gets the same type, and it must stay VIEW_TYPE_GENRE because the decorator
   * matches on that value.
   */
  override fun getItemViewType(position: Int) = VIEW_TYPE_GENRE

  override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
    val item = getItem(position)
    holder.onBind(item)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
    val binding = ItemMusicLibraryGenreCellBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false
    )
    return GenreViewHolder(binding)
  }

  inner class GenreViewHolder(
    private val binding: ItemMusicLibraryGenreCellBinding
  ) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(data: AudioContent.Category) {
      binding.genreTitle.text = data.data.title
      // The listener is replaced on every bind, so a recycled holder opens the genre it currently
      // shows rather than one it showed earlier.
      binding.root.setOneFirePerIntervalClickListener {
        actionCallback.onOpenGenre(data.data)
      }
      loadGenreCover(binding.genreCover, data.data.imageUrl)
    }
  }

  companion object {
    private const val COVER_SIZE = 128
    const val VIEW_TYPE_GENRE = 33
  }

  private fun loadGenreCover(view: ImageView, url: String?) {
    val previewUri = url.buildScaledPreviewUri(COVER_SIZE)
    imageLoader.loadImage(
      view,
      previewUri,
      R.drawable.bg_music_library_genre_placeholder,
      R.drawable.ic_music_library_genre_default,
      true
    )
  }
}
