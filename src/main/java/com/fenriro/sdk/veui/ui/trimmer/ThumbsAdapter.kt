/*
 * Shows video ranges as thumbnails with their playback duration, rotation and a checked border,
 * and reports the tapped position through onThumbClicked. Items are matched by mediaId, and stable
 * IDs come from the same media identity. When only the checked flag changes, DIFF_CALLBACK sends
 * the new item as a payload. The payload overload then binds that item directly, and any other
 * change falls back to a full bind.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.databinding.ItemCheckableThumbBinding

internal class ThumbsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    val onThumbClicked: (Int) -> Unit
) : ListAdapter<CheckableData<VideoRecordRange>, ThumbsAdapter.VideoThumbItemViewHolder>(
    DIFF_CALLBACK
) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Hashes the mediaId's uuid, matching the identity used by areItemsTheSame; the Int hash
        // is widened to Long.
        return currentList[position].data.mediaId.uuid.hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoThumbItemViewHolder {
        return VideoThumbItemViewHolder(
            ItemCheckableThumbBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * The first payload that is a CheckableData is bound directly, and onBind still runs in full
     * for it. With no such payload, super routes to the two-argument overload below.
     */
    override fun onBindViewHolder(
        holder: VideoThumbItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) = payloads.filterIsInstance<CheckableData<VideoRecordRange>>().firstOrNull()?.let {
        holder.onBind(it)
    } ?: super.onBindViewHolder(holder, position, payloads)

    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    inner class VideoThumbItemViewHolder(
        private val viewBinding: ItemCheckableThumbBinding
    ) : AbstractViewHolder<CheckableData<VideoRecordRange>>(viewBinding.root) {

        override fun onBind(data: CheckableData<VideoRecordRange>) {
            viewBinding.thumbImageView.drawBorder = data.checked
            val range = data.data

            viewBinding.thumbDurationView.text =
                durationFormatter.format(range.providePlaybackDurationMs())
            imageLoader.loadImage(viewBinding.thumbImageView, range.sourceUri)
            // The rotation is applied to the ImageView itself rather than to the loaded bitmap.
            viewBinding.thumbImageView.rotation = range.rotation.angle.toFloat()

            // Replaced on every bind; the position is read at click time, so it follows later
            // moves, and RecyclerView gives NO_POSITION (-1) if the holder was removed.
            viewBinding.thumbImageView.setOneFirePerIntervalClickListener {
                onThumbClicked(absoluteAdapterPosition)
            }
        }
    }
}

/**
 * Private top-level values are file-scoped, so this does not clash with the DIFF_CALLBACK in
 * AspectSettingsAdapter.
 */
private val DIFF_CALLBACK =
    object : DiffUtil.ItemCallback<CheckableData<VideoRecordRange>>() {

        override fun areItemsTheSame(
            oldItem: CheckableData<VideoRecordRange>,
            newItem: CheckableData<VideoRecordRange>,
        ): Boolean {
            return oldItem.data.mediaId == newItem.data.mediaId
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<VideoRecordRange>,
            newItem: CheckableData<VideoRecordRange>,
        ): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: CheckableData<VideoRecordRange>,
            newItem: CheckableData<VideoRecordRange>,
        ): CheckableData<VideoRecordRange>? {
            // Old unchecked and new checked: when(false) skips the true branch and returns newItem
            // as the payload. If checked is unchanged, null makes any other content change rebind
            // fully.
            return when (oldItem.checked) {
                newItem.checked -> null
                else -> newItem
            }
        }
    }
