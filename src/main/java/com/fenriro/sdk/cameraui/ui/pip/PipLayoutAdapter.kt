/*
 * Shows layout settings as cells whose checked state appears as an image border and a selected
 * description. DIFF_CALLBACK matches cells by their settings and treats a change in checked as a
 * content change, so moving the selection rebinds the existing cells. onBind stores the settings
 * as the parent view's tag, and a click passes that tag to onLayoutClicked.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.databinding.ItemPipLayoutBinding
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

// The same layout stays the same item; its checked flag is content.
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<PipLayoutSettings>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<PipLayoutSettings>,
        newItem: CheckableData<PipLayoutSettings>
    ) = oldItem.data == newItem.data

    override fun areContentsTheSame(
        oldItem: CheckableData<PipLayoutSettings>,
        newItem: CheckableData<PipLayoutSettings>
    ) = oldItem.checked == newItem.checked
}

internal class PipLayoutAdapter(
    private val onLayoutClicked: (PipLayoutSettings) -> Unit
) : ListAdapter<CheckableData<PipLayoutSettings>, AbstractViewHolder<CheckableData<PipLayoutSettings>>>(
    DIFF_CALLBACK
) {
    init {
        setHasStableIds(true)
    }

    /**
     * The id hashes the whole CheckableData, including the wrapper, not only its settings.
     */
    override fun getItemId(position: Int): Long =
        getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<PipLayoutSettings>>, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableData<PipLayoutSettings>> {
        val view = ItemPipLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LayoutViewHolder(view)
    }

    inner class LayoutViewHolder(val binding: ItemPipLayoutBinding) :
        AbstractViewHolder<CheckableData<PipLayoutSettings>>(binding.root) {

        init {
            binding.apply {
                // Registered once per holder, the listener reads the tag at click time, so a
                // recycled holder reports the settings bound last; before any bind the click is
                // ignored.
                pipLayoutSettingParent.setOneFirePerIntervalClickListener { v ->
                    val tag = v.tag as? PipLayoutSettings ?: return@setOneFirePerIntervalClickListener
                    this@PipLayoutAdapter.onLayoutClicked(tag)
                }
            }
        }

        override fun onBind(data: CheckableData<PipLayoutSettings>) {
            val settings = data.data
            binding.apply {
                // The border and description selection both follow checked, so a change of checked
                // alone changes how the cell looks.
                pipLayoutSettingImage.drawBorder = data.checked
                pipLayoutSettingImage.setImageResource(settings.iconRes)
                pipLayoutSettingDescription.isSelected = data.checked
                pipLayoutSettingDescription.setText(settings.stringRes)
                // The tag holds the unwrapped settings, which is the type the click listener casts
                // to.
                pipLayoutSettingParent.tag = settings
            }
        }

    }
}
