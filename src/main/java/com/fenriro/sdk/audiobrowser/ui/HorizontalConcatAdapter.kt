/*
 * Wraps a playlist adapter as a single row that scrolls horizontally, so it can sit as one item in
 * a vertical list. The row's view holder hosts a nested RecyclerView driven by a layout manager
 * this adapter owns. Binding attaches the playlist adapter and restores any saved scroll position,
 * and recycling the row saves that position back into state.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemConcatRecyclerBinding

internal class HorizontalConcatAdapter(
    context: Context,
    private val playlistAdapter: PlaylistAdapter,
    private val viewType: Int
) : RecyclerView.Adapter<HorizontalConcatAdapter.ConcatViewHolder>() {

    /**
     * Created once per adapter and handed to the nested list in onCreateViewHolder, so the save in
     * onViewRecycled and the restore in bind act on the same instance.
     */
    private val recyclerLayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * Scroll state saved when the row was last recycled; while it is null, bind leaves the
     * position as it is.
     */
    var state: Parcelable? = null

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Returns the type passed to the constructor for the single position, so the caller chooses
     * this row's view type.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onBindViewHolder(holder: ConcatViewHolder, position: Int) {
        holder.bind(playlistAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcatViewHolder {
        val binding =
            ItemConcatRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val sidePadding =
            parent.resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_side_margin)
        val itemDecorator = StartScreenPlaylistItemDecorator(sidePadding)
        binding.concatRecycler.apply {
            layoutManager = recyclerLayoutManager
            addItemDecoration(itemDecorator)
        }
        return ConcatViewHolder(binding)
    }

    override fun onViewRecycled(holder: ConcatViewHolder) {
        super.onViewRecycled(holder)
        state = recyclerLayoutManager.onSaveInstanceState()
    }


    inner class ConcatViewHolder(private val binding: ItemConcatRecyclerBinding) :
        ConcatHolder<PlaylistAdapter>(binding.root) {

        override fun bind(adapter: PlaylistAdapter) {
            binding.concatRecycler.adapter = adapter
            state?.let {
                binding.concatRecycler.layoutManager?.onRestoreInstanceState(it)
            }
        }
    }
}
