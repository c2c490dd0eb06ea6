/*
 * Shows a list of caption languages, where each row's checkbox and text color both reflect whether
 * the item is selected. Rows come from the submitted list through ListAdapter, and DiffCallback
 * decides which rows changed. Tapping a row passes its item to itemSelected. The adapter never
 * changes the selection itself, so the caller must submit a new list for the row states to update.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.databinding.CaptionsLanguageListItemBinding
import com.fenriro.sdk.veui.ui.captions.data.CaptionsLanguageSelectionItem

import androidx.core.content.ContextCompat

internal class CaptionsLanguageListAdapter(
    val itemSelected: (item: CaptionsLanguageSelectionItem) -> Unit
) : ListAdapter<CaptionsLanguageSelectionItem, CaptionsLanguageListAdapter.ItemViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            CaptionsLanguageListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ItemViewHolder(private val binding: CaptionsLanguageListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CaptionsLanguageSelectionItem) {
            // The label is set from a string resource id, so the shown text is resolved through
            // the view's context resources.
            binding.languageTV.setText(item.captionsLanguage.resId)
            binding.languageTV.setTextColor(
                if (item.isSelected) {
                    ContextCompat.getColor(binding.languageTV.context, R.color.neutralLight)
                } else {
                    ContextCompat.getColor(binding.languageTV.context, R.color.neutralLightOpacity50)
                }
            )
            binding.checkBox.isChecked = item.isSelected
            // The listener is replaced on every bind, so a recycled row always reports the item it
            // currently shows.
            binding.root.setOnClickListener { itemSelected(item) }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<CaptionsLanguageSelectionItem>() {

        override fun areItemsTheSame(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Boolean {
            // Two entries count as the same row when they refer to the same language, even if
            // their selection differs.
            return oldItem.captionsLanguage == newItem.captionsLanguage
        }

        override fun areContentsTheSame(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: CaptionsLanguageSelectionItem,
            newItem: CaptionsLanguageSelectionItem
        ): Any? {
            return when {
                oldItem.isSelected != newItem.isSelected -> true
                else -> null
            }
        }
    }
}
