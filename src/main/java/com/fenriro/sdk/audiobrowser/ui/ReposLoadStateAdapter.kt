/*
 * Provides a footer that holds either a progress bar or a load-more button, shown as at most one
 * item. Setting placeholderState tells RecyclerView whether the row appears, vanishes or changes,
 * and bind switches the two views to match. A tap on the button calls onLoadMore.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemLoadMoreBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class ReposLoadStateAdapter(private val onLoadMore: () -> Unit) : RecyclerView.Adapter<ReposLoadStateAdapter.ReposLoadStateViewHolder>() {

    var placeholderState: PlaceholderState = PlaceholderState.Idle
        set(loadState) {
            // Only LoadMore and Loading show a row. For example, Idle to Loading inserts position
            // 0, and Loading to Idle removes it. Loading to LoadMore changes it, so the holder
            // rebinds with the button instead of the spinner. Assigning the current state again
            // does nothing.
            if (field != loadState) {
                val oldItem = displayLoadStateAsItem(field)
                val newItem = displayLoadStateAsItem(loadState)
                if (oldItem && !newItem) {
                    notifyItemRemoved(0)
                } else if (newItem && !oldItem) {
                    notifyItemInserted(0)
                } else if (oldItem && newItem) {
                    notifyItemChanged(0)
                }
                field = loadState
            }
        }

    private fun displayLoadStateAsItem(loadState: PlaceholderState) =
        loadState is PlaceholderState.LoadMore || loadState is PlaceholderState.Loading

    override fun getItemCount() =
        if (displayLoadStateAsItem(placeholderState)) 1 else 0

    /**
     * The layout resource id serves as the single view type.
     */
    override fun getItemViewType(position: Int) =
        R.layout.item_load_more

    override fun onBindViewHolder(holder: ReposLoadStateViewHolder, position: Int) {
        holder.bind(placeholderState)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ReposLoadStateViewHolder(
        ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        onLoadMore
    )

    class ReposLoadStateViewHolder(
        val binding: ItemLoadMoreBinding,
        onLoadMore: () -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once when the holder is created, since the callback does not depend on the bound
            // state.
            binding.loadMore.setOneFirePerIntervalClickListener {
                onLoadMore()
            }
        }

        fun bind(item: PlaceholderState) {
            when (item) {
                is PlaceholderState.Loading -> {
                    binding.loadMore.isVisible = false
                    binding.progressBar.isVisible = true
                }
                is PlaceholderState.LoadMore -> {
                    binding.loadMore.isVisible = true
                    binding.progressBar.isVisible = false
                }
                is PlaceholderState.Idle -> {
                    binding.loadMore.isVisible = false
                    binding.progressBar.isVisible = false

                }
            }
        }
    }
}
