/*
 * Shows checkable text style choices as image rows and passes each tapped item to the caller's
 * listener. ListAdapter diffs each submitted list with DiffCallback. When only the checked flag of
 * an item changes, getChangePayload yields true, and the payload-aware onBindViewHolder updates
 * just the activated state instead of rebinding the whole row.
 */
package com.fenriro.sdk.veui.ui.textstyle

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemTextStyleBinding

internal class TextStyleAdapter(
    private val onClickListener: (CheckableData<TextStyleType>) -> Unit
) : ListAdapter<CheckableData<TextStyleType>, TextStyleAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            ItemTextStyleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when {
            // With no payload, super falls back to the two-argument onBindViewHolder, which does a
            // full bind.
            payloads.isEmpty() -> super.onBindViewHolder(holder, position, payloads)
            // A payload of true means only the checked state changed
            payloads[0] == true -> holder.bindSelectedState(getItem(position).checked)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<TextStyleType>>() {
        /**
         * Items are matched by their style alone, so a change in checked alone keeps the same row.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<TextStyleType>,
            newItem: CheckableData<TextStyleType>
        ): Boolean = oldItem.data == newItem.data

        override fun areContentsTheSame(
            oldItem: CheckableData<TextStyleType>,
            newItem: CheckableData<TextStyleType>
        ): Boolean = oldItem == newItem

        /**
         * For example, with old (Style A, unchecked) and new (Style A, checked), the items are the
         * same, their contents differ, and the payload is true.
         */
        override fun getChangePayload(
            oldItem: CheckableData<TextStyleType>,
            newItem: CheckableData<TextStyleType>
        ): Any? = if (oldItem.checked != newItem.checked) true else null
    }

    internal inner class ViewHolder constructor(
        private val binding: ItemTextStyleBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<TextStyleType>) {
            with(binding) {
                when (val data = item.data) {
                    // None has no preview of its own, so it uses a fixed drawable.
                    TextStyleType.None -> image.setImageResource(R.drawable.ic_textstyle_none)
                    is TextStyleType.Style -> image.setImageResource(data.textStylePreview)
                }

                bindSelectedState(item.checked)
                // The click lambda captures the item from this bind, and the next full bind
                // replaces it.
                root.setOnClickListener { onClickListener(item) }
            }
        }

        fun bindSelectedState(isSelected: Boolean) {
            binding.root.isActivated = isSelected
        }
    }
}
