/*
 * Shows a row of color swatches from a list of color resource ids and tracks which one is checked.
 * Tapping a swatch only reports its id through onColorSelected. The check mark moves only when the
 * owner calls select or resetSelection. Those calls redraw the old and new rows, so onBind sets
 * isActivated on the one whose index matches.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import androidx.core.content.ContextCompat

/**
 * Items are compared by value, so a repeated color id counts as the same item when diffing.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>() {
    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
        return oldItem == newItem
    }
}

internal class EditorTextColorAdapter(
    private val itemMargin: Int,
    private val onColorSelected: (Int) -> Unit
) : ListAdapter<Int, EditorTextColorAdapter.ColorViewHolder>(DIFF_CALLBACK) {

    /**
     * Index into currentList of the checked swatch; -1 means nothing is checked yet.
     */
    private var checkedIndex = -1

    /**
     * Redraws the previously checked row before moving the index, then the new one, so both rows
     * rebind with fresh activation state.
     */
    private fun setCheckedIndex(value: Int) {
        if (checkedIndex > -1) {
            notifyItemChanged(checkedIndex)
        }
        checkedIndex = value
        notifyItemChanged(value)
    }

    fun getCheckedColor(): Int? {
        return if (checkedIndex < 0) null else getItem(checkedIndex)
    }

    fun getCheckedColorIndex(): Int {
        return checkedIndex
    }

    fun resetSelection() {
        if (currentList.isNotEmpty()) {
            setCheckedIndex(0)
        }
    }

    fun select(color: Int) {
        // Checks the first position holding this color; a color missing from the list falls back
        // to position 0.
        setCheckedIndex(currentList.withIndex().find { it.value == color }?.index ?: 0)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        return holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        layoutInflater.inflate(R.layout.item_text_editor_color, parent, false).let { view ->
            view.updateMargin(left = itemMargin, right = itemMargin)
            return ColorViewHolder(view)
        }
    }

    internal inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {
        init {
            itemView.run {
                setOneFirePerIntervalClickListener {
                    onColorSelected(it.tag as Int)
                }
            }
        }

        override fun onBind(data: Int) {
            itemView.tag = data
            (itemView as CheckableColorView).run {
                color = ContextCompat.getColor(context, data)
            }
            itemView.isActivated = currentList.indexOf(data) == checkedIndex
        }
    }
}
