/*
 * Shows a fixed list of interaction types as square image tiles and passes taps to the callback.
 * Each holder is sized once when created; each bind sets the type's background image and a click
 * listener for that item.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getLayoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.getBgResIdForInteractionType

class EditorInteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionOnVideoType>,
    private val onItemClickListener: (InteractionOnVideoType) -> Unit,
) : RecyclerView.Adapter<EditorInteractionsAdapter.InteractionViewHolder>() {

    override fun getItemCount() = interactionsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        val itemView =
            parent.context.getLayoutInflater().inflate(R.layout.item_interaction, parent, false)
        // Replacing the inflated layout params makes every tile itemSize wide and tall, overriding
        // the sizes in the layout file.
        itemView.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
        return InteractionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.onBind(interactionsList[position])
    }

    inner class InteractionViewHolder(itemView: View) :
        AbstractViewHolder<InteractionOnVideoType>(itemView) {

        override fun onBind(data: InteractionOnVideoType) {
            (itemView as AppCompatImageView).apply {
                setImageResource(data.getBgResIdForInteractionType(context))
                // The listener is set again on every bind, so a recycled holder reports the item
                // it currently shows.
                setOnClickListener {
                    this@EditorInteractionsAdapter.onItemClickListener(data)
                }
            }
        }
    }
}
