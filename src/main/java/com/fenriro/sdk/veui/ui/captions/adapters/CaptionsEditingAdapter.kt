/*
 * Lists caption segments as editable rows, highlighting the checked one and showing a play/stop
 * button on it. Rows are diffed by start and end time. A change in only the checked flag or the
 * isPlaying flag yields a two-flag payload, which the payload-aware bind uses to refresh just that
 * part of a row. Text the user types is kept in a map keyed by caption, and bind shows it in place
 * of the caption's own text, so edits survive rebinding and recycling. Row taps go to selectItem
 * and play taps to playCaption; selection itself comes only from the submitted list.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.hideKeyboard
import com.fenriro.sdk.core.ext.setTextWithoutTriggeringTextWatcher
import com.fenriro.sdk.core.ext.afterTextChangedByUser
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.databinding.CaptionsEditingListItemBinding
import com.fenriro.sdk.veui.ui.captions.data.CaptionsEditingData
import androidx.core.content.ContextCompat

internal class CaptionsEditingAdapter(
    val selectItem: (CaptionsEditingData) -> Unit,
    val playCaption: () -> Unit,
) : ListAdapter<CheckableData<CaptionsEditingData>, CaptionsEditingAdapter.ItemViewHolder>(
    DiffCallback()
) {

    // Text edited by the user, keyed by the caption it belongs to
    private val _mapOfChanges = mutableMapOf<CaptionsData, String>()

    /**
     * Read-only view of the same map for the host to collect edits; nothing here removes entries.
     */
    val mapOfChanges: Map<CaptionsData, String>
        get() = _mapOfChanges

    class DiffCallback : DiffUtil.ItemCallback<CheckableData<CaptionsEditingData>>() {

        /**
         * Identity is the time range, so two captions with equal start and end count as the same
         * row, and a retimed caption counts as a new one.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Boolean {
            return oldItem.data.captionsData.endTime == newItem.data.captionsData.endTime
                    && oldItem.data.captionsData.startTime == newItem.data.captionsData.startTime
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Boolean {
            return oldItem == newItem
        }

        // Payload flags: [selection changed, play state changed]
        override fun getChangePayload(
            oldItem: CheckableData<CaptionsEditingData>,
            newItem: CheckableData<CaptionsEditingData>
        ): Any {
            // Selection is tested first: if checked and isPlaying both change, the payload is
            // [true, false]. Any other difference gives [false, false].
            return when {
                oldItem.checked != newItem.checked -> listOf(true, false)
                oldItem.data.isPlaying != newItem.data.isPlaying -> listOf(false, true)
                else -> listOf(false, false)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val binding = CaptionsEditingListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // payloads.size counts queued payload objects, not flags. Fewer than two, so none or a
        // single one, go to super, which does a full bind. With two or more, each flag is acted on
        // if any payload sets it, e.g. [true, false] plus [false, true] refreshes both selection
        // and the play icon.
        if (payloads.size < SIZE_OF_PAYLOADS) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (payloads.any { (it as? List<*>)?.getOrNull(0) == true }) {
                holder.bindSelectedState(getItem(position).checked)
            }
            if (payloads.any { (it as? List<*>)?.getOrNull(1) == true }) {
                holder.bindPlayState(getItem(position).data.isPlaying)
            }
        }
    }

    inner class ItemViewHolder(
        val binding: CaptionsEditingListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CheckableData<CaptionsEditingData>) {
            with(binding) {
                // A stored edit wins over the caption's text, so a rebound row shows what the user
                // typed.
                captionsSegment.setTextWithoutTriggeringTextWatcher(
                    if (_mapOfChanges.containsKey(item.data.captionsData))
                        _mapOfChanges[item.data.captionsData]
                    else {
                        item.data.captionsData.text
                    }
                )
                // Each user edit overwrites the stored text for this caption, matched by
                // CaptionsData equality.
                captionsSegment.afterTextChangedByUser {
                    _mapOfChanges[item.data.captionsData] = it
                }
                bindSelectedState(item.checked)
                bindPlayState(item.data.isPlaying)
                // Tapping either the row or the text field only reports the item; the highlight
                // moves once a list with new checked flags is submitted.
                root.setOnClickListener {
                    selectItem.invoke(item.data)
                }
                captionsSegment.setOnClickListener {
                    selectItem.invoke(item.data)
                }
                // No item is passed; the button shows only on the selected row.
                playButton.setOnClickListener {
                    playCaption.invoke()
                }
            }
        }

        fun bindPlayState(isPlaying: Boolean) {
            binding.playButton.setImageResource(
                if (isPlaying) {
                    R.drawable.ic_captions_stop_small
                } else {
                    R.drawable.ic_captions_play_small
                }
            )
        }

        fun bindSelectedState(isSelected: Boolean) {
            // Deselecting drops focus and hides the keyboard; selecting focuses the field with the
            // cursor at the end of its text.
            if (!isSelected){
                binding.captionsSegment.clearFocus()
                binding.root.context.hideKeyboard(binding.captionsSegment)
            } else {
                binding.captionsSegment.apply {
                    requestFocus()
                    setSelection(text.length)
                }
            }

            // Only the selected row can take focus by touch, so only its text can be edited.
            binding.captionsSegment.isFocusableInTouchMode = isSelected
            binding.playButton.isVisible = isSelected
            binding.root.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isSelected) {
                        R.color.tuna
                    } else {
                        com.fenriro.sdk.core.ui.R.color.transparent
                    }
                )
            )
            binding.captionsSegment.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isSelected) {
                        com.fenriro.sdk.core.ui.R.color.neutralLight
                    } else {
                        com.fenriro.sdk.core.ui.R.color.neutralLightOpacity50
                    }
                )
            )
        }
    }

    companion object {
        /**
         * Compared against the count of queued payloads in onBindViewHolder, not against the
         * length of each flag list.
         */
        private const val SIZE_OF_PAYLOADS = 2
    }
}
