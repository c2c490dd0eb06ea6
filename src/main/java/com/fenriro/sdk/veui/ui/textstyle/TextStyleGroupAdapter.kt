/*
 * Shows checkable text style groups in a RecyclerView, each row showing the group's string
 * resource with a selected look. ListAdapter diffs each submitted list through DiffCallback. When
 * only the checked flag differs, the payload `true` sends the row down the partial bind path,
 * which refreshes just the selection visuals. A row click hands its bound item to the
 * constructor's listener.
 */
package com.fenriro.sdk.veui.ui.textstyle

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.veui.databinding.ItemTextStyleGroupBinding

internal class TextStyleGroupAdapter(private val clickListener: (CheckableData<TextStyleGroup>) -> Unit) :
    ListAdapter<CheckableData<TextStyleGroup>, TextStyleGroupAdapter.ViewHolder>(
        DiffCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            ItemTextStyleGroupBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind; super routes it to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the `true` payload from getChangePayload is handled; any other payload leaves
            // the row as it is.
            if (payloads[0] == true) {
                holder.bindSelectedState(getItem(position).checked)
            }
        }
    }

    class DiffCallback() : DiffUtil.ItemCallback<CheckableData<TextStyleGroup>>() {

        /**
         * Rows match by identity of the wrapped TextStyleGroup instance, so an equal but separate
         * group object counts as a different row.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<TextStyleGroup>,
            newItem: CheckableData<TextStyleGroup>
        ): Boolean =
            oldItem.data === newItem.data

        override fun areContentsTheSame(
            oldItem: CheckableData<TextStyleGroup>,
            newItem: CheckableData<TextStyleGroup>
        ): Boolean =
            oldItem == newItem

        /**
         * Returns `true` only when checked flips. Any other content difference returns null, so
         * the row gets a full bind.
         */
        override fun getChangePayload(
            oldItem: CheckableData<TextStyleGroup>,
            newItem: CheckableData<TextStyleGroup>
        ): Any? =
            if (oldItem.checked != newItem.checked) {
                true
            } else {
                null
            }
    }

    internal inner class ViewHolder(private val binding: ItemTextStyleGroupBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<TextStyleGroup>) {
            binding.text.setText(item.data.stringResource)
            bindSelectedState(item.checked)
            binding.root.setOnClickListener {
                clickListener(item)
            }
        }

        /**
         * Used by both bind paths, so the text's selected state and the indicator visibility
         * always change together.
         */
        fun bindSelectedState(isSelected: Boolean) {
            binding.text.isSelected = isSelected
            binding.selectionIndicator.isVisible = isSelected
        }

    }
}
