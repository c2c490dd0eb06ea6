/*
 * Renders a one-row section title for the music library, with a title chosen by view type and an
 * optional "view all" button. The adapter always reports one item, typed with the header type it
 * was built with. onCreateViewHolder wires the button to onViewAll. onBindViewHolder can stretch
 * the row across a staggered grid, then lets the holder set the text, colour and button
 * visibility.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ViewAudioBrowserV2ListHeaderBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * headerViewType picks both the title string and the view type this adapter reports. By default
 * the button is visible, the layout is a grid and the button text colour is not changed.
 */
internal class AudioBrowserV2HeaderAdapter(
    private val headerViewType: Int,
    private val viewAllAvailable: Boolean = true,
    private val useGridLayoutManager: Boolean = true,
    private val isSoundstripeHeader: Boolean = false,
    private val onViewAll: () -> Unit
) : RecyclerView.Adapter<AudioBrowserV2HeaderAdapter.HeaderViewHolder>() {

    companion object {
        const val VIEW_TYPE_POPULAR_HEADER = 11
        const val VIEW_TYPE_COLLECTIONS_HEADER = 12
        const val VIEW_TYPE_GENRES_HEADER = 13

        const val VIEW_TYPE_PLAYLISTS_HEADER = 14
        const val VIEW_TYPE_CATEGORIES_HEADER = 15
        const val VIEW_TYPE_TRENDING_SONGS = 16
        const val VIEW_TYPE_ARTIST_HEADER = 17
    }

    internal class HeaderViewHolder(
        private val binding: ViewAudioBrowserV2ListHeaderBinding,
        onViewAll: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root
    ) {

        /**
         * The click handler is attached once per holder rather than on every bind, because
         * onViewAll is fixed for the adapter's lifetime.
         */
        init {
            binding.viewAllButton.setOneFirePerIntervalClickListener { onViewAll.invoke() }
        }

        fun onBind(headerViewType: Int, viewAllAvailable: Boolean, isSoundstripeHeader: Boolean) = with(binding) {
            // Any view type not listed below gets an empty title rather than failing.
            headerText.text = when (headerViewType) {
                VIEW_TYPE_COLLECTIONS_HEADER -> root.resources.getString(R.string.music_library_collections)
                VIEW_TYPE_GENRES_HEADER -> root.resources.getString(R.string.music_library_genres)
                VIEW_TYPE_PLAYLISTS_HEADER -> root.resources.getString(R.string.soundstripe_playlists_header)
                VIEW_TYPE_CATEGORIES_HEADER -> root.resources.getString(R.string.soundstripe_categoties_header)
                VIEW_TYPE_TRENDING_SONGS -> root.resources.getString(R.string.soundtripe_trending_songs)
                VIEW_TYPE_ARTIST_HEADER -> root.resources.getString(R.string.soundtripe_artists)
                VIEW_TYPE_POPULAR_HEADER -> root.resources.getString(R.string.music_library_popular)
                else -> ""
            }
            // The text colour is set only in this case; otherwise this method does not touch it.
            if(isSoundstripeHeader) {
                viewAllButton.setTextColor(Color.BLACK)
            }
            // isInvisible hides the button but keeps its space, so the title stays in the same
            // place whether or not "view all" is offered.
            viewAllButton.isInvisible = !viewAllAvailable
        }
    }

    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int = headerViewType

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // Only pass useGridLayoutManager = true when the RecyclerView uses
        // StaggeredGridLayoutManager, because this cast throws ClassCastException on any other
        // layout params. Full span stretches the header across every column.
        if (useGridLayoutManager) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
        holder.onBind(headerViewType, viewAllAvailable, isSoundstripeHeader)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val binding = ViewAudioBrowserV2ListHeaderBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return HeaderViewHolder(binding, onViewAll)
    }

}
