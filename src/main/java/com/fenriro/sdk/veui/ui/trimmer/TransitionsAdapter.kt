/*
 * Shows transition effects, each paired with a checked flag, in a RecyclerView and passes a tapped
 * transition to onTransitionSelected. Lists are submitted through ListAdapter, and DIFF_CALLBACK
 * matches rows by the provider's clazz, redrawing a row only when checked changes. Each bind
 * stores the row's provider in the parent view's tag. The click listener, set once per holder,
 * reads that tag back, so a recycled holder reports whichever provider it was last bound to.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.veui.databinding.ItemTransitionBinding

/**
 * Two entries are the same row when their providers share clazz, and the content counts as
 * unchanged while checked is equal. So a provider with a different thumbnail or title but the same
 * clazz and checked value is not rebound.
 */
private val DIFF_CALLBACK: DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectDrawable>>> =
    object : DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectDrawable>>>() {
        override fun areItemsTheSame(
            oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
            newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
        ): Boolean {
            return oldItem.data.clazz == newItem.data.clazz
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
            newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
        ): Boolean {
            return oldItem.checked == newItem.checked
        }
    }

internal class TransitionsAdapter(
    private val onTransitionSelected: (TransitionEffectProvider<EffectDrawable>) -> Unit
) : ListAdapter<CheckableData<TransitionEffectProvider<EffectDrawable>>,
        AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(DIFF_CALLBACK) {

    init {
        // With stable ids, RecyclerView identifies rows by the value from getItemId rather than
        // only by position.
        setHasStableIds(true)
    }

    /**
     * The id is the whole entry's hashCode widened to Long, so it follows whatever CheckableData
     * includes in its hash.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        val viewBinding =
            ItemTransitionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TransitionViewHolder(viewBinding)
    }

    inner class TransitionViewHolder(private val viewBinding: ItemTransitionBinding) :
        AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>(viewBinding.root) {

        init {
            // The listener is attached once when the holder is created, not on each bind, so it
            // has to read the current provider from the tag set in onBind. A tag that is missing
            // or is not a provider ends the click without calling back.
            viewBinding.transitionParent.setOneFirePerIntervalClickListener {
                val provider =
                    it.tag as? TransitionEffectProvider<EffectDrawable> ?: return@setOneFirePerIntervalClickListener
                onTransitionSelected.invoke(provider)
            }
        }

        override fun onBind(data: CheckableData<TransitionEffectProvider<EffectDrawable>>) {
            val provider = data.data
            // The activated state of the thumbnail and title follows checked, which lets
            // state-list drawables show the selected transition.
            viewBinding.transitionItemThumb.isActivated = data.checked
            viewBinding.transitionItemImage.setImageResource(provider.thumbRes)
            // A titleRes of 0 means no title. The label is hidden and setText is skipped, since 0
            // is not a valid resource id.
            viewBinding.transitionItemTitle.visibility =
                if (provider.titleRes != 0) View.VISIBLE else View.GONE
            viewBinding.transitionItemTitle.isActivated = data.checked
            if (provider.titleRes != 0) {
                viewBinding.transitionItemTitle.setText(provider.titleRes)
            }
            viewBinding.transitionParent.tag = provider
        }
    }
}
