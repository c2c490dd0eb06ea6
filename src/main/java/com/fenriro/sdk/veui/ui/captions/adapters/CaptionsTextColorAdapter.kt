/*
 * Shows a row of color swatches, each given by a color resource id, and tracks one selected
 * position whose swatch is drawn activated. Selection changes only through resetSelection, select
 * and unselectAll. A tap just reports the swatch's resource id to onColorSelected, so the caller
 * decides whether to call select.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.recyclerview.widget.ListAdapter

import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.CaptionsCheckableColorView

import androidx.core.content.ContextCompat

/**
 * Caption text color adapter.
 */
internal class CaptionsTextColorAdapter(
    private val itemMargin: Int,
    private val onColorSelected: (Int) -> Unit
) : ListAdapter<Int, CaptionsTextColorAdapter.ColorViewHolder>(DIFF_CALLBACK) {

    /**
     * -1 means none is selected. The setter notifies both the old and the new position, so the
     * previous swatch loses its activated state and the new one gains it.
     */
    private var selectedIndex = -1
        set(value) {
            if (field > -1) {
                notifyItemChanged(field)
            }
            field = value
            if (field > -1) {
                notifyItemChanged(field)
            }
        }

    val selectedColor get() = getItem(selectedColorIndex)

    val selectedColorIndex: Int
        get() {
            // With nothing selected, the first color is reported, so selectedColor falls back to
            // item 0.
            if (selectedIndex < 0) return 0
            return selectedIndex
        }

    fun resetSelection() {
        if (currentList.isNotEmpty()) selectedIndex = 0
    }

    fun select(color: Int) {
        val index = currentList.indexOfFirst { it == color }
        // A color that is not in the list selects the first swatch rather than none.
        selectedIndex = if (index == -1) 0 else index
    }

    fun unselectAll() {
        selectedIndex = -1
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_text_captions_color, parent, false)
        // Only the horizontal margins are changed; the vertical ones keep their defaults
        view.updateMargin(left = itemMargin, right = itemMargin)
        return ColorViewHolder(view)
    }

    inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {

        init {
            itemView.setOneFirePerIntervalClickListener { view ->
                onColorSelected(view.tag as Int)
            }
        }

        override fun onBind(@ColorRes item: Int) {
            itemView.tag = item
            with(itemView as CaptionsCheckableColorView) {
                color = ContextCompat.getColor(itemView.context, item)
                // indexOf finds the first match, so if a color appears twice only its first swatch
                // can show as activated.
                isActivated = currentList.indexOf(item) == selectedIndex
            }
        }
    }
}
