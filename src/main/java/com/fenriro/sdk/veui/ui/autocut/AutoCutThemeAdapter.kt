/*
 * Shows auto-cut themes as RecyclerView rows with a cover image, a title and selection styling.
 * New rows get a full bind. When DiffCallback reports a true payload because only the checked flag
 * flipped, the row is restyled without reloading its image. Clicking an unchecked row passes its
 * theme to onThemeApply, and the caller must submit a new list for the check to move.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutThemeBinding
import androidx.core.content.ContextCompat

class AutoCutThemeAdapter(
    private val onThemeApply: (AutoCutTheme) -> Unit,
    private val imageLoader: ImageLoader
) : ListAdapter<CheckableData<AutoCutTheme>, AutoCutThemeAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAutocutThemeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * DiffCallback returns true only when just the checked flag changed, so this path redoes the
     * selection styling and leaves the image alone. An empty payload list falls back to the full
     * bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == true) {
            holder.bindSelectedState(getItem(position))
        }
    }

    inner class ViewHolder(private val binding: ItemAutocutThemeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CheckableData<AutoCutTheme>) {
            imageLoader.loadImage(
                view = binding.autocutThemeImage,
                uri = Uri.parse(item.data.trackImg),
                placeholderRes = R.drawable.auto_cut_theme_cover,
                cornerRadiusPx = binding.root.resources.getDimensionPixelSize(R.dimen.auto_cut_image_corner_radius)
            )
            binding.themeTitle.text = item.data.trackName
            bindSelectedState(item)
        }

        fun bindSelectedState(item: CheckableData<AutoCutTheme>) {
            // The listener captures item, so it is set again on each selection rebind; a listener
            // left from an earlier bind would test a stale checked flag. Clicking the theme that
            // is already checked does nothing.
            binding.root.setOneFirePerIntervalClickListener { if (!item.checked) onThemeApply(item.data) }
            binding.autocutThemeImage.drawBorder = item.checked
            binding.themeTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.checked) com.fenriro.sdk.core.ui.R.color.neutralLight
                    else com.fenriro.sdk.core.ui.R.color.neutralLightOpacity70
                )
            )
        }
    }
}
