/*
 * Shared DiffUtil callback for integer lists, where a row's identity and its content are both the
 * integer value itself.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import androidx.recyclerview.widget.DiffUtil

val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>() {
    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
}
