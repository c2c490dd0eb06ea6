/*
 * Shows the aspect settings options as a list of items, each with an icon, a title and a checked
 * look, and reports a tapped option through onSettingsClicked. The list is diffed by
 * DIFF_CALLBACK, and each row gets a stable ID from the hash of its item. onBind draws the checked
 * state and stores the settings in the row's tag. The click listener, set once per holder, reads
 * that tag back. So a recycled holder always reports the option it currently shows.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAspectSettingsBinding

/**
 * Two rows count as the same item when their AspectSettings are equal, so a change that only flips
 * checked updates the row in place; contents are compared by equality of the whole wrapper.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {
    override fun areItemsTheSame(oldItem: CheckableData<AspectSettings>, newItem: CheckableData<AspectSettings>) =
        oldItem.data == newItem.data

    override fun areContentsTheSame(oldItem: CheckableData<AspectSettings>, newItem: CheckableData<AspectSettings>) =
        oldItem == newItem
}

internal class AspectSettingsAdapter(
    val onSettingsClicked: (AspectSettings) -> Unit
) : ListAdapter<CheckableData<AspectSettings>, AbstractViewHolder<CheckableData<AspectSettings>>>(
    DIFF_CALLBACK
) {

    init {
        setHasStableIds(true)
    }

    /**
     * The ID hashes the whole CheckableData, not just its data, and widens the Int hash to Long;
     * two items with equal hashes would share an ID.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<AspectSettings>> {
        return AspectViewHolder(
            ItemAspectSettingsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<AspectSettings>>,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    inner class AspectViewHolder(
        private val viewBinding: ItemAspectSettingsBinding
    ) : AbstractViewHolder<CheckableData<AspectSettings>>(viewBinding.root) {

        init {
            // Installed once in init rather than per bind, so it reads the option from the view
            // tag at click time; a tag that is not an AspectSettings, such as null before the
            // first bind, is ignored.
            viewBinding.aspectSettingsParent.setOneFirePerIntervalClickListener {
                it.tag.let { tag ->
                    if (tag is AspectSettings) onSettingsClicked(tag)
                }
            }
        }

        /**
         * With no else branch, this when has to name every EditorAspectSettings case; a new case
         * needs a branch here and in titleRes.
         */
        @DrawableRes
        private fun getIconRes(settings: EditorAspectSettings) = when (settings) {
            is EditorAspectSettings._16_9 -> R.drawable.ic_aspect_16_9
            is EditorAspectSettings._4_3 -> R.drawable.ic_aspect_4_3
            is EditorAspectSettings.Original -> R.drawable.ic_aspect_original
            is EditorAspectSettings.Free -> R.drawable.ic_aspects_free
            is EditorAspectSettings._4_5 -> R.drawable.ic_aspect_4_5
            is EditorAspectSettings._9_16 -> R.drawable.ic_aspect_9_16
        }

        @StringRes
        private fun titleRes(settings: EditorAspectSettings) = when (settings) {
            is EditorAspectSettings._16_9 -> R.string.aspect_16_9
            is EditorAspectSettings._4_3 -> R.string.aspect_4_3
            is EditorAspectSettings.Original -> R.string.aspect_original
            is EditorAspectSettings.Free -> R.string.aspect_free
            is EditorAspectSettings._4_5 -> R.string.aspect_4_5
            is EditorAspectSettings._9_16 -> R.string.aspect_9_16
        }

        override fun onBind(data: CheckableData<AspectSettings>) {
            with(viewBinding) {
                val settings = data.data

                // The checked flag drives both the border and the activated state, so the two
                // always agree.
                aspectSettingsImage.drawBorder = data.checked
                aspectSettingsImage.isActivated = data.checked

                // Only EditorAspectSettings map to an icon and title; any other AspectSettings
                // leaves the image and text the recycled view already had.
                if (settings is EditorAspectSettings) {
                    aspectSettingsImage.setImageResource(getIconRes(settings))
                    aspectSettingsDescription.text = itemView.context.getString(titleRes(settings))
                }

                // Set even for options outside EditorAspectSettings, so the click listener can
                // still report them.
                aspectSettingsParent.tag = settings
            }
        }
    }
}
