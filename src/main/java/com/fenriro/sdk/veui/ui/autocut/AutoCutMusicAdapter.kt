/*
 * Shows auto-cut music tracks in a RecyclerView, each row with cover, track and artist names, a
 * play/stop icon or a progress bar, and an adjust button. ListAdapter diffs each submitted list
 * with AutoCutMusicDiffCallback, which matches rows by track id and builds a two-flag payload
 * saying whether the playing state, the download state, or both changed. The payload overload of
 * onBindViewHolder reads those flags to redraw only the affected parts and otherwise falls back to
 * a full bind. Row and adjust-button clicks go to the constructor callbacks with the state that
 * was bound.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutMusicBinding

class AutoCutMusicAdapter(
    private val onItemClicked: (autoCutMusicTrack: AutoCutTrackState) -> Unit,
    private val onAdjustClicked: (autoCutMusicTrack: AutoCutTrackState) -> Unit,
) : ListAdapter<AutoCutTrackState, AutoCutMusicAdapter.ViewHolder>(AutoCutMusicDiffCallback()) {

    private companion object {
        const val SIZE_OF_PAYLOADS = 2
    }

    /**
     * Assigned from outside; while it is null, bind leaves the cover view untouched, so it must be
     * set before binding for covers to load.
     */
    var imageLoader: ImageLoader? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = ViewHolder(
        ItemAutocutMusicBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ),
    )

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        holder.bind(autoCutMusicTrack = getItem(position))
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Here payloads holds one entry per queued change notification, not the two flags; with
        // zero or one entry the base class performs the full bind, and only with two or more
        // entries are the flags read.
        if (payloads.size < SIZE_OF_PAYLOADS) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Each payload's flags: [0] playing state changed, [1] downloading state changed
            if (payloads.any { (it as? List<*>)?.getOrNull(0) == true }) {
                holder.bindPlayingState(
                    downloadState = getItem(position).downloadingState,
                    isPlaying = getItem(position).isPlaying,
                )
            }

            if (payloads.any { (it as? List<*>)?.getOrNull(1) == true }) {
                holder.bindDownloadingState(
                    downloadState = getItem(position).downloadingState,
                    isPlaying = getItem(position).isPlaying,
                )
            }
        }
    }

    internal class AutoCutMusicDiffCallback : DiffUtil.ItemCallback<AutoCutTrackState>() {
        override fun areItemsTheSame(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState,
        ): Boolean {
            // Identity is the track id alone, so a row whose playing or download state changed
            // counts as the same item and is redrawn in place.
            return oldItem.autoCutTrack.id == newItem.autoCutTrack.id
        }

        override fun areContentsTheSame(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState,
        ): Boolean {
            // Relies on AutoCutTrackState equality, so any differing field, including playing or
            // download state, marks the row as changed.
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState,
        ): Any {
            // Called only for same-id items whose contents differ; index 0 is the playing flag and
            // index 1 the download flag, the order the payload overload reads.
            return listOf(
                oldItem.isPlaying != newItem.isPlaying,
                oldItem.downloadingState != newItem.downloadingState,
            )
        }
    }

    inner class ViewHolder(private val binding: ItemAutocutMusicBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set again on every full bind, so clicks report the state from this bind
         * and not from a recycled row's earlier one.
         */
        fun bind(autoCutMusicTrack: AutoCutTrackState) {
            binding.apply {
                clickArea.setOnClickListener {
                    onItemClicked.invoke(autoCutMusicTrack)
                }
                imageLoader?.let {
                    it.loadImage(
                        view = trackCover,
                        uri = Uri.parse(autoCutMusicTrack.autoCutTrack.imageUrl),
                        cornerRadiusPx = root.resources.getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.auto_cut_music_collection_image_rounding),
                        placeholderRes = com.fenriro.sdk.veui.R.drawable.ic_recommended_sound_cover,
                    )
                }
                trackName.text = autoCutMusicTrack.autoCutTrack.trackName
                artistName.text = autoCutMusicTrack.autoCutTrack.artist
            }

            // Both state binders run here, and each one also resets the highlight and the adjust
            // button.
            bindPlayingState(
                downloadState = autoCutMusicTrack.downloadingState,
                isPlaying = autoCutMusicTrack.isPlaying,
            )
            bindDownloadingState(
                downloadState = autoCutMusicTrack.downloadingState,
                isPlaying = autoCutMusicTrack.isPlaying,
            )

            binding.adjustSoundBtn.setOnClickListener {
                onAdjustClicked.invoke(autoCutMusicTrack)
            }
        }

        fun bindDownloadingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            binding.apply {
                setSelectionState(downloadState, isPlaying)

                // The progress bar and the play/stop icon never show together: InProgress shows
                // only the bar, while Default and Done show only the icon.
                trackProgress.isVisible =
                    downloadState is AutoCutDownloadState.InProgress
                playStopView.isVisible =
                    downloadState !is AutoCutDownloadState.InProgress
            }
        }

        /**
         * Swaps only the play/stop drawable; whether that view is visible is left to
         * bindDownloadingState.
         */
        fun bindPlayingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            binding.apply {
                val playPauseRes = when {
                    isPlaying -> R.drawable.ic_music_library_stop
                    else -> R.drawable.ic_music_library_play
                }
                playStopView.setImageResource(playPauseRes)

                setSelectionState(downloadState, isPlaying)
            }
        }

        /**
         * Shared by both binders so that a partial rebind from either flag keeps the highlight and
         * the adjust button in line with the current state.
         */
        private fun setSelectionState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean,
        ) {
            binding.apply {
                val colorRes = when {
                    // A row is highlighted while it is playing or downloading; for example, Done
                    // and not playing gives a transparent background.
                    isPlaying || downloadState is AutoCutDownloadState.InProgress -> com.fenriro.sdk.core.ui.R.color.backgroundDark
                    else -> com.fenriro.sdk.core.ui.R.color.transparent
                }
                root.setBackgroundResource(colorRes)
                // isInvisible keeps the button's layout space, so the row does not shift when
                // playback starts or stops; the button shows only while the track is playing.
                adjustSoundBtn.isInvisible = !isPlaying
            }
        }
    }
}
