/*
 * Shows caption segments as a list whose text is bright for checked segments and dimmed otherwise.
 * The adapter remembers the RecyclerView it is attached to, so it can measure the last segment's
 * text against the list width. It then gives that last row a bottom margin that fills the rest of
 * heightOfList. DiffCallback matches rows by their caption data and, when only the checked flag
 * changes, sends a payload so the partial bind recolours the text without rebinding it.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.databinding.CaptionsPreviewListItemBinding

import androidx.core.content.ContextCompat

internal class CaptionsPreviewAdapter(private val heightOfList: Int) :
    ListAdapter<CheckableData<CaptionsData>, CaptionsPreviewAdapter.ItemViewHolder>(DiffCallback()) {

    /**
     * Set only while attached; getTextViewHeight reads its width and falls back to an unbounded
     * width when it is null.
     */
    private var attachedList: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedList = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedList = null
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Margins are cleared first because holders are recycled: a view last bound as the final
        // row would otherwise keep its large bottom margin at another position.
        holder.itemView.setVerticalMargins(0,0)
        if (position == itemCount - 1) {
            val height =
                getTextViewHeight(holder.binding.captionsSegment, getItem(position).data.text)
            // The bottom margin is heightOfList minus the measured text height minus twice the
            // vertical padding; for example 600 - 80 - 16 * 2 gives 488 pixels. The padding is
            // truncated to Int before it is doubled.
            holder.itemView.setVerticalMargins(
                0,
                heightOfList - height - (holder.binding.root.context.resources.getDimension(R.dimen.captions_preview_padding_vertical))
                    .toInt() * 2
            )
        }
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which the superclass routes to the two-argument
        // onBindViewHolder with its margin handling.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == true) {
            // A true payload comes from DiffCallback.getChangePayload and only recolours the text;
            // the margins and text stay as they are.
            holder.bindSelectedState(getItem(position).checked)
        }
    }

    private fun getTextViewHeight(textView: TextView, text: String): Int {
        // The text is set on the holder's own view before measuring, so the height matches the
        // segment being bound.
        textView.text = text
        // The width is limited to the list's content width so long text wraps; the height is
        // UNSPECIFIED. Without a known list width the width is UNSPECIFIED as well.
        val listWidth = attachedList?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0
        val widthSpec = if (listWidth > 0) {
            View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST)
        } else {
            0
        }
        textView.measure(widthSpec, 0)
        return textView.measuredHeight
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding =
            CaptionsPreviewListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    inner class ItemViewHolder(val binding: CaptionsPreviewListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<CaptionsData>) {
            binding.captionsSegment.text = item.data.text
            bindSelectedState(item.checked)
        }

        fun bindSelectedState(isSelected: Boolean) {
            binding.captionsSegment.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isSelected) {
                        com.fenriro.sdk.core.ui.R.color.neutralLight
                    } else {
                        com.fenriro.sdk.core.ui.R.color.neutralLightOpacity50
                    }
                )
            )
        }
    }

    private fun View.setVerticalMargins(top: Int, bottom: Int) {
        val params = layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.setMargins(0, top, 0, bottom)
            requestLayout()
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<CaptionsData>>() {

        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Boolean {
            // Rows are identified by their caption data, so toggling checked keeps the same row
            // and is reported as a change instead of a remove and insert.
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ): Any? {
            return when {
                oldItem.checked != newItem.checked -> true
                else -> null
            }
        }
    }
}
