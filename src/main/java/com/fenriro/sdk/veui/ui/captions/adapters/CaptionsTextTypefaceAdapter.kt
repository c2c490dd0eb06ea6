/*
 * Feeds a RecyclerView with a list of typefaces, each wrapped with a checked flag, and shows each
 * as a text item drawn in its own typeface and marked activated when checked. DiffCallback matches
 * rows by the wrapped typeface and, when the checked flag flips, hands back a payload so the
 * payload-aware bind updates only the activated state instead of rebinding the whole row. Taps go
 * straight to onTypefaceSelected; the adapter never changes checked itself, so the caller has to
 * submit a new list to move the selection.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

internal class CaptionsTextTypefaceAdapter(
    val onTypefaceSelected: (TextOnVideoTypeface) -> Unit
) : ListAdapter<CheckableData<TextOnVideoTypeface>, CaptionsTextTypefaceAdapter.TypefaceViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_captions_typeface, parent, false)
        return TypefaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * Example: old {A, checked=false} and new {A, checked=true} are the same item with different
     * contents, so getChangePayload yields true and this path only flips isActivated without
     * resetting the text or typeface.
     */
    override fun onBindViewHolder(
        holder: TypefaceViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload the base call falls through to the two-argument bind, which is a full
        // rebind.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads)
        else if (payloads[0] == true) {
            holder.bindSelectedState(getItem(position).checked)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<TextOnVideoTypeface>>() {

        override fun areItemsTheSame(
            oldItem: CheckableData<TextOnVideoTypeface>,
            newItem: CheckableData<TextOnVideoTypeface>
        ): Boolean = oldItem.data == newItem.data

        override fun areContentsTheSame(
            oldItem: CheckableData<TextOnVideoTypeface>,
            newItem: CheckableData<TextOnVideoTypeface>
        ): Boolean = oldItem == newItem

        override fun getChangePayload(
            oldItem: CheckableData<TextOnVideoTypeface>,
            newItem: CheckableData<TextOnVideoTypeface>
        ): Any? {
            return if (oldItem.checked != newItem.checked)
                true
            else null
        }
    }

    inner class TypefaceViewHolder(rootView: View) : AbstractViewHolder<CheckableData<TextOnVideoTypeface>>(rootView) {
        override fun onBind(data: CheckableData<TextOnVideoTypeface>) {
            itemView.setOneFirePerIntervalClickListener {
                onTypefaceSelected(data.data)
            }
            (itemView as AppCompatTextView).apply {
                typeface = data.data.typeface
                text = data.data.name
            }
            bindSelectedState(data.checked)
        }

        fun bindSelectedState(isSelected: Boolean) {
            itemView.isActivated = isSelected
        }
    }

}
