/*
 * Shows a list of checkable AR effects, loading preview thumbnails and showing download state for
 * effects whose uri is a network URL. Clicks are routed through ActionCallback: network-URL
 * effects ask to start downloading, local ones ask to be selected. Each holder keeps its bound
 * effect in the item view's tag, and the click listener set once at creation reads it from there.
 * Item identity for DiffUtil includes the checked flag, and stable ids come from each item's
 * hashCode.
 */
package com.fenriro.sdk.core.ui

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.io.File

class CheckableArEffectsAdapter(
    @LayoutRes private val effectLayoutId: Int
) : ListAdapter<CheckableArEffect, CheckableArEffectsAdapter.MaskEffectViewHolder>(DIFF_CALLBACK) {

    /**
     * Read on every bind; while it is null no thumbnail load is requested for effects with a
     * preview.
     */
    var imageLoader: ImageLoader? = null

    /**
     * Captured when a holder is created, so it must be set before holders are made; later changes
     * do not reach existing holders.
     */
    var actionCallback: ActionCallback? = null

    init {
        // Stable ids come from getItemId below, which widens each item's hashCode to Long; items
        // with equal hashes share an id.
        setHasStableIds(true)
    }

    interface ActionCallback {
        /**
         * Called when model is ready to start downloading
         */
        fun onStartDownloading(checkableEffect: CheckableArEffect, position: Int)

        /**
         * Called when model downloading is cancelled
         */
        fun onCancelDownloading(checkableEffect: CheckableArEffect)

        /**
         * Called when feature have already been downloaded.
         */
        fun onEffectSelected(checkableEffect: CheckableArEffect)
    }

    fun clear() {
        submitList(emptyList())
    }

    fun getCheckedEffect(): CheckableArEffect? {
        return currentList.firstOrNull { it.checked }
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    /**
     * Returns the first item's typeId as the list's type, or null when the list is empty.
     */
    fun getTypeId(): Int? {
        val currentList = currentList
        return if (currentList.isEmpty()) {
            null
        } else currentList[0].arEffect.typeId
    }

    /**
     * True only when some item is checked and its uri is non-null and non-empty.
     */
    fun isArEffectChecked(): Boolean {
        return getCheckedEffect()?.arEffect?.uri?.isNotEmpty() ?: false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaskEffectViewHolder {
        val itemView = parent.context.layoutInflater.inflate(effectLayoutId, parent, false)
        return MaskEffectViewHolder(itemView, actionCallback)
    }

    override fun onBindViewHolder(holder: MaskEffectViewHolder, position: Int) {
        val maskEffect = getItem(position)
        holder.bind(maskEffect)
    }

    inner class MaskEffectViewHolder(
        view: View,
        callback: ActionCallback?
    ) : RecyclerView.ViewHolder(view) {

        private val effectView = view as CheckableArEffectView

        init {
            effectView.setOnClickListener {
                // The effect is taken from the tag written in bind, so the click always acts on
                // the most recently bound item; a holder with no effect tag ignores the click.
                val effect = containerView.tag as? CheckableArEffect ?: return@setOnClickListener
                // A network-URL effect only ever triggers a download request from a click, never
                // onEffectSelected.
                if (URLUtil.isNetworkUrl(effect.arEffect.uri ?: "")) {
                    callback?.onStartDownloading(effect, adapterPosition)
                } else if (!effect.checked || !effect.uncheckable) {
                    callback?.onEffectSelected(effect)
                }
            }
        }

        val containerView: View
            get() = itemView

        fun bind(checkableArEffect: CheckableArEffect) {
            containerView.tag = checkableArEffect

            // Network previews are parsed as Uris; local previews depend on typeId, and a null
            // preview or any other type yields Uri.EMPTY.
            val effectIcon = when {
                URLUtil.isNetworkUrl(checkableArEffect.arEffect.preview) ->
                    Uri.parse(checkableArEffect.arEffect.preview ?: "")
                // Local previews: type 1000 holds a Uri string, type 1001 a file path
                else -> checkableArEffect.arEffect.preview?.let { preview ->
                    when (checkableArEffect.arEffect.typeId) {
                        1000 -> Uri.parse(preview)
                        1001 -> Uri.fromFile(File(preview))
                        else -> Uri.EMPTY
                    }
                } ?: Uri.EMPTY
            }

            val effectImageView =
                containerView.findViewById<BorderedImageView>(R.id.effectImageView)
            val downloadingAnimationView =
                containerView.findViewById<CircularProgressIndicator>(R.id.downloadingAnimationView)
            val effectDownloadBtn = containerView.findViewById<ImageView>(R.id.effectDownloadBtn)

            // An empty icon gets the default drawable directly instead of going through the image
            // loader.
            if (effectIcon == Uri.EMPTY) {
                effectImageView.setImageResource(R.drawable.bg_effect_normal_new)
            } else {
                imageLoader?.loadThumbnail(
                    effectImageView,
                    effectIcon,
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error
                )
            }

            effectView.setEffect(checkableArEffect)
            effectView.animateScale()

            // Example: a network-URL effect with isDownloading true shows the progress indicator
            // and hides the download button; a local effect hides both.
            if (URLUtil.isNetworkUrl(checkableArEffect.arEffect.uri ?: "")) {
                downloadingAnimationView.isVisible = checkableArEffect.isDownloading
                effectDownloadBtn.isVisible = !checkableArEffect.isDownloading
            } else {
                effectDownloadBtn.isVisible = false
                downloadingAnimationView.isVisible = false
            }
        }
    }
}

/**
 * Declared at file level so one instance serves every adapter built from this class.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableArEffect>() {
    override fun areItemsTheSame(
        oldItem: CheckableArEffect,
        newItem: CheckableArEffect
    ): Boolean {
        // Because checked is part of identity, toggling an effect's checked state makes DiffUtil
        // treat it as a removed item plus a new one, not a changed item.
        return oldItem.arEffect.id == newItem.arEffect.id && oldItem.checked == newItem.checked
    }

    override fun areContentsTheSame(
        oldItem: CheckableArEffect,
        newItem: CheckableArEffect
    ): Boolean {
        // Contents differ when the effect data or its checked state differs.
        return oldItem.arEffect == newItem.arEffect && oldItem.checked == newItem.checked
    }
}
