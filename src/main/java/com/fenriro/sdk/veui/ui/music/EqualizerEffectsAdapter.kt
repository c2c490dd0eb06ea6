/*
 * Shows equalizer effects in a RecyclerView list. DiffUtil treats items with the same effect title
 * as the same row and compares the whole data object to detect content changes. Each holder stores
 * its bound item in the container's tag, and one shared click listener reads that tag and passes
 * the item to onCheckedEffectCallback. Binding fills the effect view, loads a thumbnail or a grey
 * fill, and draws a border around checked effects.
 */
package com.fenriro.sdk.veui.ui.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.databinding.ItemEqualizerEffectBinding
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EqualizerEffectData>() {
    // Two items with equal titles count as the same row even if other fields differ, so titles
    // should be unique within a list.
    override fun areItemsTheSame(oldItem: EqualizerEffectData, newItem: EqualizerEffectData) =
        oldItem.effect.effect.title == newItem.effect.effect.title

    override fun areContentsTheSame(oldItem: EqualizerEffectData, newItem: EqualizerEffectData) =
        oldItem == newItem
}

class EqualizerEffectsAdapter(
    private val imageLoader: ImageLoader,
    private val onCheckedEffectCallback: ((EqualizerEffectData) -> Unit)
) : ListAdapter<EqualizerEffectData, EqualizerEffectsAdapter.EffectViewHolder>(DIFF_CALLBACK) {

    /**
     * All holders share this single listener; a view without an EqualizerEffectData tag is ignored
     * through the safe cast.
     */
    private val onClickListener = View.OnClickListener { view ->
        (view.tag as? EqualizerEffectData)?.takeIf { data ->
            // Ignore clicks on a checked effect that is uncheckable
            !(data.effect.checked && data.effect.uncheckable)
        }?.let {
            onCheckedEffectCallback.invoke(it)
        }
    }

    inner class EffectViewHolder(
        private val viewBinding: ItemEqualizerEffectBinding
    ) : AbstractViewHolder<EqualizerEffectData>(viewBinding.root) {

        init {
            // The listener is attached once when the holder is created, and the clicked item is
            // read from the tag at click time, so rebinding needs no new listener.
            containerView.setOnClickListener(onClickListener)
        }

        override fun onBind(data: EqualizerEffectData) {
            viewBinding.equalizerItemEffectView.apply {
                effect = data.effect

                val previewUri = data.effect.effect.previewUri
                if (previewUri != null) {
                    imageLoader.loadThumbnail(
                        view = effectImage,
                        uri = previewUri,
                        placeholderRes = R.drawable.bg_effect_placeholder,
                        errorPlaceholderRes = R.drawable.bg_effect_error,
                    )
                } else {
                    // Without a preview URI the image gets a solid color, which also replaces any
                    // thumbnail left in a recycled holder.
                    effectImage.setImageResource(com.fenriro.sdk.veui.R.color.lightGray)
                }

                // Only checked effects get the border; unchecked rows have it turned off on
                // rebind.
                effectImage.drawBorder = data.effect.checked

                animateScale()
            }
            // The tag is updated on every bind so that clicks on recycled views report the current
            // item.
            containerView.tag = data
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        return EffectViewHolder(
            ItemEqualizerEffectBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        // The item is taken from the list that ListAdapter has most recently applied, at the
        // adapter position.
        holder.onBind(currentList[position])
    }
}
