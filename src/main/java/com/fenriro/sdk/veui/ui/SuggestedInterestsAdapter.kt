/*
 * Shows a list of interests as tinted text rows and reports a tap on a row through
 * onInterestClick. ListAdapter diffs each submitted list with DIFF_CALLBACK, and each holder binds
 * the item at its position in currentList. Equality decides both item identity and contents, so a
 * changed item counts as a removal plus an insertion rather than an in-place update.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InterestData

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<InterestData>() {
    override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData): Boolean = oldItem == newItem
}

class SuggestedInterestsAdapter :
    ListAdapter<InterestData, AbstractViewHolder<InterestData>>(DIFF_CALLBACK) {

    /**
     * The default is a no-op. Reassigning it also affects rows that are already bound, because
     * click listeners read this property on each click.
     */
    var onInterestClick: (InterestData) -> Unit = {}

    override fun onBindViewHolder(holder: AbstractViewHolder<InterestData>, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<InterestData> {
        // Every row uses the same layout whatever the viewType. The root of that layout must be an
        // AppCompatTextView, because onBind casts itemView to one.
        return InterestDataViewHolder(
            parent.context.layoutInflater.inflate(
                R.layout.item_interest,
                parent,
                false
            )
        )
    }

    inner class InterestDataViewHolder(view: View) : AbstractViewHolder<InterestData>(view) {

        override fun onBind(data: InterestData) {
            with(itemView as AppCompatTextView) {
                text = data.interest

                // apply tint color
                val color = ContextCompat.getColor(
                    itemView.context,
                    R.color.interaction_on_video_interest_item_color
                )
                // Tints the left compound drawable, at index 0, with SRC_ATOP. This keeps the
                // drawable's shape while replacing its colors.
                compoundDrawables[0].colorFilter =
                    PorterDuffColorFilter(
                        color,
                        PorterDuff.Mode.SRC_ATOP
                    )

                setOnClickListener {
                    // The position is looked up when the row is clicked, not when it is bound.
                    // getOrNull ignores a click whose position is outside the list, such as -1.
                    currentList.getOrNull(adapterPosition)?.let(onInterestClick)
                }
            }
        }

    }
}
