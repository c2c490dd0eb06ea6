/*
 * Shows the typeface choices as a list that marks the checked font and reports clicks with that
 * font. The diff callback matches rows by typeface and emits a true payload when the checked flag
 * flips, so the payload bind path recolors that row instead of fully rebinding it.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemEditorTextTeypefaceBinding
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import androidx.core.content.ContextCompat

class EditorV2TextTypefaceAdapter(
    private val onItemClick: (TextOnVideoTypeface) -> Unit
) : ListAdapter<CheckableData<TextOnVideoTypeface>, EditorV2TextTypefaceAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemEditorTextTeypefaceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Full bind, also reached from the payload overload when the payload list is empty.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    /**
     * Partial bind: when one font's row goes from unchecked to checked, only its colors and
     * background change; its typeface, text and click listener keep the values from the last full
     * bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            payloads.isEmpty() -> super.onBindViewHolder(holder, position, payloads)
            // A true payload means only the checked state has changed
            payloads[0] == true -> {
                holder.bindSelectedState(getItem(position).checked)
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<TextOnVideoTypeface>>() {

        /**
         * Two entries are the same row when they hold the same typeface, whatever their checked
         * state.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>
        ): Boolean = oldItem.data == newItem.data

        override fun areContentsTheSame(
            oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>
        ): Boolean = oldItem == newItem

        /**
         * Called only for the same row with differing contents; when only other fields differ,
         * null gives an empty payload list and so a full rebind.
         */
        override fun getChangePayload(
            oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>
        ): Any? = if (oldItem.checked != newItem.checked) true else null
    }

    inner class ViewHolder(private val binding: ItemEditorTextTeypefaceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Selected rows get black text on the highlight drawable; the others get white text on a
         * transparent background.
         */
        fun bindSelectedState(isSelected: Boolean) {
            with(binding) {
                textView.setTextColor(
                    ContextCompat.getColor(textView.context, if (isSelected) R.color.black else R.color.white)
                )
                root.setBackgroundResource(
                    if (isSelected) R.drawable.bg_text_selected_background else android.R.color.transparent
                )
            }
        }

        fun onBind(typefaceData: CheckableData<TextOnVideoTypeface>) {
            // The listener is replaced on every full bind, so it reports the typeface this row
            // currently holds.
            binding.root.setOnClickListener { onItemClick(typefaceData.data) }
            with(binding.textView) {
                this.typeface = typefaceData.data.typeface
                text = typefaceData.data.name
            }
            bindSelectedState(typefaceData.checked)
        }
    }
}
