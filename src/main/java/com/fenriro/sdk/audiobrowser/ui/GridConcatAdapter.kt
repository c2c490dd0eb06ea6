/*
 * Wraps a CategoryAdapter in a single outer row that holds a nested RecyclerView laid out as a
 * two-column grid. onCreateViewHolder sets up the grid layout manager and the spacing decoration
 * once per created holder. onBindViewHolder then attaches the shared categoryAdapter to that
 * nested list.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemConcatRecyclerBinding

internal class GridConcatAdapter(private val categoryAdapter: CategoryAdapter) : RecyclerView.Adapter<GridConcatAdapter.ConcatViewHolder>() {

    companion object {
        private const val HORIZONTAL_RECYCLER_VIEW_TYPE = 101
        private const val COLUMNS_NUMBER = 2
    }

    /**
     * There is always exactly one row, because the whole category grid lives in the nested list,
     * whose own item count comes from categoryAdapter.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return HORIZONTAL_RECYCLER_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: ConcatViewHolder, position: Int) {
        holder.bind(categoryAdapter)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ConcatViewHolder {
        val binding = ItemConcatRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val outerMargin: Int =
            parent.resources.getDimensionPixelSize(R.dimen.soundstripe_category_outer_margin)
        val innerMargin: Int =
            parent.resources.getDimensionPixelSize(R.dimen.soundstripe_category_inner_margin)
        // COLUMNS_NUMBER goes both to this decorator and to the GridLayoutManager below, so both
        // receive the same column count.
        val divider =
            CategoryRecyclerItemDecorator(outerMargin, innerMargin, COLUMNS_NUMBER)

        with(binding) {
            concatRecycler.apply {
                layoutManager = GridLayoutManager(
                    context,
                    COLUMNS_NUMBER
                )
                addItemDecoration(divider)
            }
        }
        return ConcatViewHolder(binding)
    }

    internal inner class ConcatViewHolder(private val binding: ItemConcatRecyclerBinding) : ConcatHolder<CategoryAdapter>(binding.root) {

        override fun bind(adapter: CategoryAdapter) {
            // Assigning the adapter on each bind points the nested list at the shared
            // categoryAdapter, whose submitted lists then drive the grid's contents.
            binding.concatRecycler.adapter = adapter
        }
    }
}
