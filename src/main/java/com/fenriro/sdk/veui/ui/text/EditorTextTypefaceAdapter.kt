/*
 * Lists text typefaces as rows that show each font's name drawn in that font, and tracks which row
 * is checked. A tap reports the row's typeface through onTypefaceSelected without moving the
 * check. Only select moves it, redrawing the old and new rows so onBind marks the matching one as
 * activated.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TextOnVideoTypeface>() {
    override fun areItemsTheSame(oldItem: TextOnVideoTypeface, newItem: TextOnVideoTypeface): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: TextOnVideoTypeface, newItem: TextOnVideoTypeface): Boolean {
        return oldItem == newItem
    }
}

internal class EditorTextTypefaceAdapter(
    private val onTypefaceSelected: (TextOnVideoTypeface) -> Unit
) : ListAdapter<TextOnVideoTypeface, EditorTextTypefaceAdapter.TypefaceViewHolder>(DIFF_CALLBACK) {

    /**
     * Position in currentList of the checked typeface, or -1 before the first select call.
     */
    private var checkedIndex = -1

    private fun setCheckedIndex(value: Int) {
        if (checkedIndex > -1) {
            notifyItemChanged(checkedIndex)
        }
        checkedIndex = value
        notifyItemChanged(value)
    }

    val checkedTypefaceIndex: Int
        get() = checkedIndex

    fun getCurrentFontName(): String {
        // Returns an empty name while nothing is checked or the index lies past the end of the
        // list.
        return currentList.getOrNull(checkedIndex)?.name ?: ""
    }

    fun select(typeface: TextOnVideoTypeface) {
        // Checks the first equal typeface, or position 0 when the typeface is not in the list.
        setCheckedIndex(currentList.withIndex().find { it.value == typeface }?.index ?: 0)
    }

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        return holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        layoutInflater.inflate(R.layout.item_text_editor_typeface, parent, false).let { view ->
            return TypefaceViewHolder(view)
        }
    }

    internal inner class TypefaceViewHolder(rootView: View) : AbstractViewHolder<TextOnVideoTypeface>(rootView) {
        init {
            itemView.run {
                setOneFirePerIntervalClickListener {
                    // The tag is set in onBind, so the click always reports the typeface currently
                    // bound to this row.
                    onTypefaceSelected(it.tag as TextOnVideoTypeface)
                }
            }
        }

        override fun onBind(data: TextOnVideoTypeface) {
            itemView.tag = data
            (itemView as AppCompatTextView).run {
                typeface = data.typeface
                text = data.name
            }
            // indexOf finds the first equal entry, so with duplicates only the first one can show
            // as checked.
            itemView.isActivated = currentList.indexOf(data) == checkedIndex
        }
    }
}
