/*
 * Adapter that shows a list of effects as rows, picking one of three layouts and holders from each
 * effect's typeId. Effects arrive through submitList, and DIFF_CALLBACK decides which rows moved
 * or changed. Each holder fills an ActionableEffectView with the effect, loads its preview through
 * imageLoader and sets the click callback. Mask rows also show download state. effectCallback must
 * be set before rows are created, because each holder keeps the value it was built with.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback

/**
 * Effects are told apart by their title.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Effect>() {
    // Two effects with equal titles count as the same row, so a change to any other field shows up
    // as a content change of that row rather than a remove and insert.
    override fun areItemsTheSame(oldItem: Effect, newItem: Effect): Boolean = oldItem.title == newItem.title

    // Relies on Effect's own equals to decide whether a row needs to be bound again.
    override fun areContentsTheSame(oldItem: Effect, newItem: Effect): Boolean = oldItem == newItem
}

internal class ActionableEffectsAdapter : ListAdapter<Effect, AbstractViewHolder<Effect>>(DIFF_CALLBACK) {

    var imageLoader: ImageLoader? = null

    var effectCallback: ActionableViewCallback? = null

    /**
     * notifyDataSetChanged after the empty submit makes every visible row redraw, rather than
     * waiting for the diff result.
     */
    fun clear() {
        submitList(emptyList())
        notifyDataSetChanged()
    }

    /**
     * The value must be 1001, 2001 or 2002, or onCreateViewHolder throws.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).typeId

    override fun onBindViewHolder(holder: AbstractViewHolder<Effect>, position: Int) =
        holder.onBind(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Effect> {
        return when (viewType) {
            // 1001 is the only type that gets MaskViewHolder and its download controls. 2001 and
            // 2002 share EffectViewHolder but use different layouts.
            1001 -> MaskViewHolder(
                parent
                    .context
                    .layoutInflater
                    .inflate(R.layout.item_actionable_mask_effect, parent, false),
                effectCallback
            )
            2001 -> EffectViewHolder(
                parent
                    .context
                    .layoutInflater
                    .inflate(R.layout.item_actionable_visual_effect, parent, false),
                effectCallback
            )
            2002 -> EffectViewHolder(
                parent
                    .context
                    .layoutInflater
                    .inflate(R.layout.item_actionable_time_effect, parent, false),
                effectCallback
            )
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    /**
     * The root of each inflated layout must be an ActionableEffectView, or the cast below throws
     * ClassCastException.
     */
    internal inner class EffectViewHolder(
        view: View,
        private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {

        private val effectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            effectView.setEffect(data)
            // Nothing is loaded when previewUri is null or no imageLoader is set. imageLoader is
            // read at bind time, so a later assignment affects the next bind.
            data.previewUri?.let { previewUri ->
                imageLoader?.loadThumbnail(
                    effectView.binding.effectImageView,
                    previewUri,
                    com.fenriro.sdk.core.ui.R.drawable.bg_effect_placeholder,
                    com.fenriro.sdk.core.ui.R.drawable.bg_effect_error
                )
            }
            // The callback passed in at creation, not the adapter's current effectCallback.
            effectView.callback = actionCallback
        }
    }

    internal inner class MaskViewHolder(
        view: View,
        private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {

        private val effectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            effectView.setEffect(data)

            data.previewUri?.let { previewUri ->
                imageLoader?.loadThumbnail(
                    effectView.binding.effectImageView,
                    previewUri,
                    com.fenriro.sdk.core.ui.R.drawable.bg_effect_placeholder,
                    com.fenriro.sdk.core.ui.R.drawable.bg_effect_error
                )
            }
            effectView.callback = actionCallback

            // Remote and downloading shows the animation only. Remote and idle shows the button
            // only. Local hides both. Every branch sets both views so a recycled row loses its old
            // state.
            if (!data.isLocal) {
                effectView.binding.downloadingAnimationView.visibility =
                    if (data.isDownloading) View.VISIBLE else View.GONE
                if (data.isDownloading) {
                    effectView.binding.effectDownloadBtn.visibility = View.GONE
                } else {
                    effectView.binding.effectDownloadBtn.visibility = View.VISIBLE
                }
            } else {
                effectView.binding.effectDownloadBtn.visibility = View.GONE
                effectView.binding.downloadingAnimationView.visibility = View.GONE
            }
        }
    }
}
