/*
 * Shows each PipLayoutAction as a TitledImageView cell, sized so NUM_LAYOUT_ACTIONS cells fill
 * widthOfLayout. Each ActionViewHolder registers its click listener once. onBind fills in the icon
 * and title and stores the action as the view's tag. A click reads that tag back and passes it to
 * onActionClicked.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView
import androidx.core.view.MarginLayoutParamsCompat

// Actions are singletons, so identity is their content too.
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PipLayoutAction>() {
    override fun areItemsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) = oldItem == newItem

    override fun areContentsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) = oldItem == newItem
}

internal class PipActionAdapter(
    private val widthOfLayout: Int,
    private val onActionClicked: (PipLayoutAction) -> Unit
) : ListAdapter<PipLayoutAction, AbstractViewHolder<out PipLayoutAction>>(
    DIFF_CALLBACK
) {

    companion object {
        private const val NUM_LAYOUT_ACTIONS = 3
    }

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the action's hashCode, so equal actions get equal ids.
     */
    override fun getItemId(position: Int): Long =
        getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: AbstractViewHolder<out PipLayoutAction>, position: Int) {
        val item = getItem(position)
        // The out projection blocks calling onBind, so the holder is cast; onCreateViewHolder only
        // creates ActionViewHolder, which takes PipLayoutAction.
        @Suppress("UNCHECKED_CAST")
        (holder as AbstractViewHolder<PipLayoutAction>).onBind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<PipLayoutAction> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pip_action, parent, false)
        // Each action takes an equal share of the layout width, minus its horizontal margins
        view.layoutParams.run {
            // For example, widthOfLayout 900 with 8 px start and end margins gives 900 / 3 - 8 - 8
            // = 284; integer division drops any remainder, and params without margins count as
            // zero.
            width =
                (widthOfLayout / NUM_LAYOUT_ACTIONS - (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    MarginLayoutParamsCompat.getMarginStart(it)
                }.run {
                    this ?: 0
                }) - (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    MarginLayoutParamsCompat.getMarginEnd(it)
                }.run {
                    this ?: 0
                }
        }
        // Assigning the params back makes the view request a new layout with the changed width.
        view.layoutParams = view.layoutParams
        return ActionViewHolder(view)
    }

    inner class ActionViewHolder(view: View) : AbstractViewHolder<PipLayoutAction>(view) {

        /**
         * The root of item_pip_action must be a TitledImageView or this cast throws.
         */
        private val actionView: TitledImageView = view as TitledImageView

        init {
            actionView.setOneFirePerIntervalClickListener { v ->
                val tag = v.tag as? PipLayoutAction ?: return@setOneFirePerIntervalClickListener
                this@PipActionAdapter.onActionClicked(tag)
            }
        }

        override fun onBind(data: PipLayoutAction) {
            actionView.setImageResource(data.iconRes)
            val title = actionView.context.getString(data.stringRes)
            actionView.setDescription(title)
            actionView.tag = data
        }

    }
}
