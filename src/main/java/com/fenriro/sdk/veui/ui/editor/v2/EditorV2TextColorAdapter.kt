/*
 * Displays a list of selectable text colors, each a color resource id wrapped in CheckableData
 * with a checked flag, and reports taps with the tapped resource id through onItemClick.
 * DiffCallback matches items by resource id and emits a true payload when the checked flag
 * differs. The payload overload of onBindViewHolder turns that payload into a resize of the swatch
 * instead of a full rebind. Selection is only drawn here, so the caller must submit a new list
 * with updated flags.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemEditorTextColorBinding

class EditorV2TextColorAdapter(
    private val onItemClick: (color: Int) -> Unit
) : ListAdapter<CheckableData<Int>, EditorV2TextColorAdapter.ViewHolder>(DiffCallback()) {

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<Int>>() {

        override fun areItemsTheSame(
            oldItem: CheckableData<Int>,
            newItem: CheckableData<Int>
        ): Boolean {
            // Identity is the color resource id, so two entries with the same id count as the same
            // item.
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<Int>,
            newItem: CheckableData<Int>
        ): Boolean {
            // Relies on CheckableData equality, and a mismatch here leads RecyclerView to ask
            // getChangePayload.
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: CheckableData<Int>,
            newItem: CheckableData<Int>
        ): Any? {
            // For example, an entry unchecked in the old list and checked in the new one yields
            // payload true. A null result makes RecyclerView rebind the whole item.
            return if (oldItem.checked != newItem.checked) true
            else null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemEditorTextColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // Empty payloads fall back to the base class, which calls the two-argument overload
            // for a full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads[0] == true) {
                // Only the swatch size is updated, and the color and click listener from the
                // earlier full bind stay in place.
                holder.bindSelectedState(getItem(position).checked)
            }
        }
    }

    inner class ViewHolder(private val binding: ItemEditorTextColorBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun onBind(color: CheckableData<Int>) {
            // data is a color resource id, resolved here against the item's context.
            binding.colorView.color = ContextCompat.getColor(binding.root.context, color.data)
            binding.root.setOneFirePerIntervalClickListener {
                // Reports the resource id, not the resolved color value.
                onItemClick(color.data)
            }

            bindSelectedState(color.checked)
        }

        fun bindSelectedState(isSelected: Boolean) = with(binding) {
            // Selected and unselected swatches differ only in size. toInt truncates the dimension
            // to whole pixels, so 31.5 becomes 31.
            val size = if (isSelected) {
                colorView.context.resources.getDimension(R.dimen.text_color_size_selected)
            } else {
                colorView.context.resources.getDimension(R.dimen.text_color_size_unselected)
            }.toInt()
            colorView.updateLayoutParams<ViewGroup.LayoutParams> {
                height = size
                width = size
            }
        }
    }
}
