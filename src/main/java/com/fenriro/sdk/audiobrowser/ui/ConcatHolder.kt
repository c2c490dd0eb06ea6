/*
 * Base ViewHolder whose subclasses receive an adapter of type T through bind.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ConcatHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(adapter: T)
}
