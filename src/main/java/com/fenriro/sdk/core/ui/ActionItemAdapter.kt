/*
 * Shows a list of ActionItem rows and reports taps through the constructor callback. DiffCallback
 * treats rows with the same label as the same item and produces a payload when only the enabled
 * flag flipped under the same icon. The payload path then touches just the image's enabled state
 * instead of rebinding the whole row. The click handler reads that image state, so a payload-only
 * update is enough to block or allow taps.
 */
package com.fenriro.sdk.core.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.databinding.LayoutItemActionBinding
import androidx.core.content.ContextCompat

class ActionItemAdapter(
    private val itemClickCallback: ((item: ActionItem) -> Unit)
) : ListAdapter<ActionItem, ActionItemAdapter.ItemViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = LayoutItemActionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * An empty payload list falls through to the full bind; a true payload, produced by
     * getChangePayload, refreshes only the enabled state so the row is not fully redrawn.
     */
    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads[0] == true) {
                holder.bindEnabledState(getItem(position).isEnabled)
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<ActionItem>() {

        /**
         * Rows are matched by label resource alone, so two items with the same stringRes are
         * treated as one row by DiffUtil.
         */
        override fun areItemsTheSame(oldItem: ActionItem, newItem: ActionItem): Boolean =
            oldItem.stringRes == newItem.stringRes

        override fun areContentsTheSame(oldItem: ActionItem, newItem: ActionItem): Boolean =
            oldItem == newItem

        /**
         * Example: old enabled=true, new enabled=false, same iconRes gives true and only the image
         * is updated; if iconRes also changed it gives null and the row is fully rebound.
         */
        override fun getChangePayload(oldItem: ActionItem, newItem: ActionItem): Any? {
            return if (oldItem.isEnabled != newItem.isEnabled &&
                oldItem.iconRes == newItem.iconRes
            ) {
                true
            } else {
                null
            }
        }
    }

    inner class ItemViewHolder(private val binding: LayoutItemActionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ActionItem) {
            bindEnabledState(item.isEnabled)
            binding.image.setImageResource(item.iconRes)
            binding.text.setText(item.stringRes)
            binding.text.setTextColor(ContextCompat.getColor(binding.root.context, item.textColorRes))
            binding.root.setOnClickListener {
                // Gated on the image's current enabled state rather than the captured item,
                // because payload updates change that state without calling bind again.
                if (binding.image.isEnabled) {
                    // Looks up the current item at the live position so the callback gets fresh
                    // data; falls back to the item captured at bind when the holder has no
                    // position.
                    val position = bindingAdapterPosition
                    itemClickCallback.invoke(
                        if (position != RecyclerView.NO_POSITION) getItem(position) else item
                    )
                }
            }
        }

        fun bindEnabledState(isEnabled: Boolean) {
            binding.image.isEnabled = isEnabled
        }
    }
}
