/*
 * Renders trimmer action buttons from TrimmerAction entries with a checked flag and forwards a
 * tapped action to onActionClicked. The isClickable flag is shared by the whole adapter. After one
 * tap it blocks every button until a block posted on the view's Handler with CLICK_DELAY_MS turns
 * it back on. Each bind writes the action into the container's tag, and the shared onClick lambda
 * reads it back.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemTrimmerActionButtonBinding
import com.fenriro.sdk.veui.domain.TrimmerAction

/**
 * Rows match by nameResId, so two actions with the same name resource count as one row. Contents
 * compare the whole entry with ==.
 */
private val DIFF_CALLBACK: DiffUtil.ItemCallback<CheckableData<TrimmerAction>> = object : DiffUtil.ItemCallback<CheckableData<TrimmerAction>>() {
    override fun areItemsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean =
        oldItem.data.nameResId == newItem.data.nameResId

    override fun areContentsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean =
        oldItem == newItem
}

internal class TrimmerActionButtonsAdapter(
    private val onActionClicked: (TrimmerAction) -> Unit,
) : ListAdapter<CheckableData<TrimmerAction>, AbstractViewHolder<CheckableData<TrimmerAction>>>(DIFF_CALLBACK) {

    companion object {
        private const val CLICK_DELAY_MS = 300L
    }

    /**
     * Shared by all holders; it stays false from a tap until the posted reset runs.
     */
    private var isClickable = true

    /**
     * Every holder gets this same lambda, so a second tap on any button during the delay is
     * dropped. A tag that is not a TrimmerAction still starts the delay but calls nothing.
     */
    private val onClick: (View) -> Unit = { view ->
        if (isClickable) {
            val handler = view.handler
            delayClickEvents(handler)
            (view.tag as? TrimmerAction)?.let {
                onActionClicked.invoke(it)
            }
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<TrimmerAction>>, position: Int) = holder.onBind(currentList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableData<TrimmerAction>> =
        ActionButtonViewHolder(ItemTrimmerActionButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    private fun delayClickEvents(handler: Handler) {
        isClickable = false
        // The flag is cleared before the reset is scheduled, so the block given to postAfter is
        // what makes buttons clickable again.
        handler.postAfter(CLICK_DELAY_MS) {
            isClickable = true
        }
    }

    inner class ActionButtonViewHolder(private val itemViewBinding: ItemTrimmerActionButtonBinding) : AbstractViewHolder<CheckableData<TrimmerAction>>(itemViewBinding.root) {
        init {
            containerView.setOneFirePerIntervalClickListener(onClick = onClick)
        }

        override fun onBind(action: CheckableData<TrimmerAction>) {
            containerView.isActivated = action.checked
            itemViewBinding.trimmerActionButtonIcon.setImageResource(action.data.iconResId)
            itemViewBinding.trimmerActionButtonLabel.text = containerView.context.getString(action.data.nameResId)
            containerView.tag = action.data
        }
    }
}
