/*
 * RecyclerView holder base whose subclasses render one T in onBind; containerView defaults to
 * itemView.
 */
package com.fenriro.sdk.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractViewHolder<T>(view: View) :
    RecyclerView.ViewHolder(view) {

    open val containerView: View
        get() = itemView

    abstract fun onBind(data: T)
}
