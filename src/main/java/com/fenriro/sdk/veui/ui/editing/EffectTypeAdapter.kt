/*
 * Shows effect categories as a RecyclerView list, inflating one action-item layout per row and
 * binding each EffectType's icon and label. Row clicks pass the clicked view and its EffectType to
 * the callback given at construction. Enum constants are singletons, so the diff callback uses the
 * same equality check for identity and content.
 */
package com.fenriro.sdk.veui.ui.editing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.databinding.LayoutItemActionBinding

internal class EffectTypeAdapter(
    private val onItemClick: (View, EffectType) -> Unit
) : ListAdapter<EffectType, EffectTypeAdapter.ItemViewHolder>(DiffCallback()) {
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
        holder.bind(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(
            LayoutItemActionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    inner class ItemViewHolder(
        private val binding: LayoutItemActionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: EffectType) {
            binding.run {
                image.setImageResource(item.iconRes)
                text.setText(item.stringRes)
                // The listener is set again on every bind, so a recycled row reports its current
                // item rather than the one it showed before.
                root.setOnClickListener { onItemClick(root, item) }
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<EffectType>() {
        override fun areItemsTheSame(oldItem: EffectType, newItem: EffectType) = oldItem == newItem
        override fun areContentsTheSame(oldItem: EffectType, newItem: EffectType) = oldItem == newItem
    }
}
