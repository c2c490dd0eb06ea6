/*
 * Shows a list of audio tracks, with an optional trailing row that holds either a load-more button
 * or a progress spinner. Items arrive through ListAdapter's diffing, and all binding goes through
 * the payload-aware onBindViewHolder. When only isPlaying changes, the diff emits a payload, so
 * the row runs the animated onBindPlayingState path. Any other change runs a full onBind. Taps on
 * rows and on the load-more button are passed to TrackCallback and onLoadMore; placeholderState
 * controls what the trailing row shows and sends notifications for the slot just after the last
 * track.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryLoadMoreBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryTrackBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.isRTL
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * List adapter for the music library track list
 */
class TracksAdapter(
    private val imageLoader: ImageLoader,
    private val defaultBgResource: Int,
    private val trackCallback: TrackCallback,
    private val durationFormatter: DurationFormatter,
    var supportsFavorite: Boolean,
    private var showLoadMoreButton: Boolean = false,
    private val useGridLayoutManager: Boolean = false,
    private val useBrandedColors: Boolean = true,
    private val onLoadMore: () -> Unit = {},
    private val onListUpdated: () -> Unit = {},
) : ListAdapter<AudioContent.TrackState, RecyclerView.ViewHolder>(TrackCategoryItemDiffCallback()) {

    // The trailing slot is always at index currentList.size. For example, with 5 tracks, going
    // from Idle to More inserts at 5, More to InProgress changes 5 with a payload, and InProgress
    // to Idle removes 5. Setting the same value again does nothing.
    var placeholderState: AudioContentLoadingStatus = AudioContentLoadingStatus.Idle
        set(loadState) {
            if (field != loadState) {
                // Only More and InProgress count as a visible item, so First to Idle sends no
                // notification at all.
                val wasPlaceholder = displayLoadStateAsItem(field)
                val isPlaceholder = displayLoadStateAsItem(loadState)

                if (wasPlaceholder && !isPlaceholder) {
                    notifyItemRemoved(currentList.size)
                } else if (isPlaceholder && !wasPlaceholder) {
                    notifyItemInserted(currentList.size)
                } else if (wasPlaceholder && isPlaceholder) {
                    notifyItemChanged(currentList.size, true)
                }
                field = loadState
            }
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TRACK -> {
                val binding = ItemMusicLibraryTrackBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                // Colors and icons are replaced once, when the holder is created, not on each
                // bind. A holder therefore keeps the style it was built with.
                if (!useBrandedColors) {
                    binding.trackProgress.setTrackColor(parent.resources.getColor(com.fenriro.sdk.core.ui.R.color.white50))
                    binding.trackProgress.setIndicatorColor(parent.resources.getColor(com.fenriro.sdk.core.ui.R.color.white))
                    binding.trackAccept.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_accept))
                    binding.trackCancel.setImageDrawable(parent.resources.getDrawable(R.drawable.ic_soundstripe_cancel_download))
                }
                TrackViewHolder(binding)
            }
            else -> {
                // Any view type other than VIEW_TYPE_TRACK gets the load-more holder.
                val binding = ItemMusicLibraryLoadMoreBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                if (!useBrandedColors) {
                    binding.loadMore.setTextColor(parent.resources.getColor(R.color.soundstripeDark))
                    binding.progressBar.setIndicatorColor(parent.resources.getColor(R.color.soundstripeDark))
                }
                ReposLoadStateViewHolder(binding, onLoadMore)
            }
        }
    }

    // An extra slot is reserved for the load-more item when the list is not empty
    override fun getItemCount(): Int = if (showLoadMoreButton && currentList.isNotEmpty()) {
        currentList.size + 1
    } else {
        currentList.size
    }

    // When the flag is on, the last position is the load-more row: 5 tracks give an item count of
    // 6, and position 5 returns VIEW_TYPE_LOAD_MORE. With an empty list the count is 0, so no
    // position reaches this branch.
    override fun getItemViewType(position: Int): Int = if (showLoadMoreButton && position >= itemCount - 1) {
        VIEW_TYPE_LOAD_MORE
    } else {
        VIEW_TYPE_TRACK
    }

    // Does nothing, because RecyclerView routes binding through the three-argument overload below.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    override fun onCurrentListChanged(
        previousList: MutableList<AudioContent.TrackState>,
        currentList: MutableList<AudioContent.TrackState>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        // Runs after each submitted list has been diffed and committed, so currentList already
        // holds the new items.
        onListUpdated()
    }

    fun showLoadMoreButton(show: Boolean) {
        // Only the flag changes here and nothing is notified, so the new item count shows up only
        // at the next notification or layout pass.
        showLoadMoreButton = show
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Every row spans all columns. When this flag is set, the cast requires the RecyclerView
        // to use StaggeredGridLayoutManager.
        if (useGridLayoutManager) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }

        when (holder) {
            is TrackViewHolder -> {
                val categoryItem = currentList[position]
                // A non-empty payload can only come from getChangePayload, which means only the
                // play state changed. That path animates the buttons instead of redrawing the
                // whole row.
                if (payloads.isNotEmpty()) {
                    holder.onBindPlayingState(categoryItem)
                } else {
                    holder.onBind(categoryItem)
                }
            }
            is ReposLoadStateViewHolder -> {
                // The trailing row reads the adapter's current placeholderState rather than a list
                // item, and it ignores any payload.
                holder.bind(placeholderState)
            }
        }
    }

    private fun displayLoadStateAsItem(loadState: AudioContentLoadingStatus): Boolean {
        return loadState is AudioContentLoadingStatus.More ||
            loadState is AudioContentLoadingStatus.InProgress
    }

    // The click listener is set once in init, because onLoadMore never changes for the life of the
    // holder.
    inner class ReposLoadStateViewHolder(
        val binding: ItemMusicLibraryLoadMoreBinding,
        onLoadMore: () -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.loadMore.setOneFirePerIntervalClickListener { onLoadMore() }
        }

        /**
         * First and Idle hide both views, InProgress shows only the spinner, and More shows only
         * the button.
         */
        fun bind(item: AudioContentLoadingStatus) {
            with(binding) {
                when {
                    item == AudioContentLoadingStatus.First -> {
                        loadMore.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                    item == AudioContentLoadingStatus.InProgress -> {
                        loadMore.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    }
                    item == AudioContentLoadingStatus.More -> {
                        loadMore.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                    item == AudioContentLoadingStatus.Idle -> {
                        loadMore.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Diff callback for music track list
     */
    class TrackCategoryItemDiffCallback : DiffUtil.ItemCallback<AudioContent.TrackState>() {
        /**
         * Rows are matched by source id, so a track whose id is unchanged is updated in place
         * rather than removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
            return oldItem.source.id == newItem.source.id
        }

        override fun areContentsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
            return oldItem == newItem
        }

        /**
         * Returns true only when isPlaying differs. When any other field changed, it returns null,
         * which makes RecyclerView do a full onBind.
         */
        override fun getChangePayload(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Any? {
            return if (oldItem.isPlaying != newItem.isPlaying) true else null
        }
    }

    inner class TrackViewHolder(
        private val binding: ItemMusicLibraryTrackBinding,
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Leaves the accept, cancel and download views untouched. Only onBind sets them from
         * isDownloading.
         */
        private fun ItemMusicLibraryTrackBinding.setPlaying() {
            background.setBackgroundColor(root.resources.getColor(R.color.musicLibraryTrackBackgroundGray))

            trackProgress.show()
            playStopView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.ic_music_library_stop)
        }


        /**
         * Resets the progress to 0 and returns the accept, cancel and download views to their idle
         * state, so a stopped row never shows download UI.
         */
        private fun ItemMusicLibraryTrackBinding.setStopped() {
            background.setBackgroundColor(root.resources.getColor(R.color.musicLibraryTrackBackgroundWhite))
            trackProgress.progress = 0
            trackProgress.hide()
            playStopView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.ic_music_library_play)
            trackAccept.visibility = View.VISIBLE
            trackCancel.visibility = View.GONE
            downloadProgress.visibility = View.GONE
        }


        /**
         * Animates the bookmark and the button container together from start to end over 300 ms.
         * Values are negated in right-to-left layouts so the slide goes toward the reading end.
         */
        private fun ItemMusicLibraryTrackBinding.setTranslations(startTranslation: Float, endTranslation: Float) {
            val isItemRtl = itemView.isRTL
            val rtlFactor = if (isItemRtl) -1f else 1f
            ValueAnimator.ofFloat(
                startTranslation,
                endTranslation
            ).apply {
                duration = 300
                addUpdateListener {
                    trackBookmark.translationX = (it.animatedValue as Float) * rtlFactor
                    buttonsContainer.translationX = (it.animatedValue as Float) * rtlFactor
                }
                start()
            }
        }

        fun onBind(data: AudioContent.TrackState) {
            with(binding) {
                val resources = root.resources
                // The current value of the public supportsFavorite flag is read on every full
                // bind. A change to it appears only on rows that are bound again.
                trackBookmark.visibility = if (supportsFavorite) View.VISIBLE else View.GONE
                title.text = data.source.title
                subtitle.text = data.source.subtitle
                trackLength.text = durationFormatter.format(data.source.durationMs)
                loadTrackCover(
                    trackCover,
                    data.source.imageUrl,
                    resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding)
                )
                trackBookmark.isSelected = data.source.isFavorite
                val isRTL = trackRootView.isRTL
                val rtlToRtlFactor = if (isRTL) -1f else 1f
                // A full bind places the views at their final offsets with no animation, matching
                // where the animated path would end for the same state.
                if (data.isPlaying) {
                    setPlaying()
                    val rtlEndTranslation = resources.getDimension(R.dimen.music_library_accept_end_translation) * rtlToRtlFactor
                    trackBookmark.translationX = rtlEndTranslation
                    buttonsContainer.translationX = rtlEndTranslation
                    // Only a playing row can show the cancel button and download progress. A
                    // stopped row always goes through setStopped.
                    if (data.isDownloading) {
                        trackAccept.visibility = View.GONE
                        trackCancel.visibility = View.VISIBLE
                        downloadProgress.visibility = View.VISIBLE
                    } else {
                        trackAccept.visibility = View.VISIBLE
                        trackCancel.visibility = View.GONE
                        downloadProgress.visibility = View.GONE
                    }
                } else {
                    setStopped()
                    trackBookmark.translationX = resources.getDimension(R.dimen.music_library_accept_start_translation) * rtlToRtlFactor
                    buttonsContainer.translationX = resources.getDimension(R.dimen.music_library_accept_start_translation) * rtlToRtlFactor
                }

                // Listeners are set again on every bind so their lambdas capture the latest
                // TrackState. Otherwise taps would report the item the holder was first bound to.
                setListeners(binding, data)
            }
        }

        fun onBindPlayingState(data: AudioContent.TrackState) {
            with(binding.root.resources) {
                if (data.isPlaying) {
                    binding.setPlaying()
                    // Playing slides from the start offset to the end offset, and stopping
                    // reverses it, using the same dimensions onBind uses as static positions.
                    binding.setTranslations(
                        getDimension(R.dimen.music_library_accept_start_translation),
                        getDimension(R.dimen.music_library_accept_end_translation)
                    )
                } else {
                    binding.setStopped()
                    binding.setTranslations(
                        getDimension(R.dimen.music_library_accept_end_translation),
                        getDimension(R.dimen.music_library_accept_start_translation)
                    )
                }
                // The payload path must also set listeners again, because the new TrackState
                // differs from the one captured earlier.
                setListeners(binding, data)
            }
        }

        /**
         * Passes the value straight to the progress indicator with no conversion, so the
         * indicator's range must use the same units.
         */
        fun updatePlayingProgress(currentProgressMs: Int) {
            binding.trackProgress.setProgress(currentProgressMs)
        }
    }

    // A null or empty URL shows defaultBgResource directly without calling the image loader.
    private fun loadTrackCover(imageView: ImageView, imageUrl: String?, imageRounding: Int) {
        if (imageUrl.isNullOrEmpty()) {
            imageView.setImageResource(defaultBgResource)
        } else {
            // The preview URI is built for COVER_SIZE (128), then passed to the loader with
            // defaultBgResource, the rounding in pixels and the 8000 ms timeout.
            val uriBuilder = imageUrl.buildScaledPreviewUri(COVER_SIZE)
            imageLoader.loadImage(imageView, uriBuilder, null, defaultBgResource, false, imageRounding, false, LOADING_COVER_TIMEOUT_MS)
        }
    }

    // Each button gets the one-fire-per-interval listener, so quick repeated taps do not call the
    // callback more than once within that interval.
    private fun setListeners(
        binding: ItemMusicLibraryTrackBinding,
        data: AudioContent.TrackState
    ) {
        binding.trackTapArea.setOneFirePerIntervalClickListener {
            trackCallback.onTogglePlayback(data)
        }

        binding.trackAccept.setOneFirePerIntervalClickListener {
            trackCallback.onTrackSelected(data)
        }

        binding.trackCancel.setOneFirePerIntervalClickListener {
            trackCallback.onTrackCanceled(data)
        }

        binding.trackBookmark.setOneFirePerIntervalClickListener {
            trackCallback.onBookmarkTap(data)
        }
    }

    // Every method receives the TrackState captured at the row's last bind.
    interface TrackCallback {
        fun onTogglePlayback(data: AudioContent.TrackState)
        fun onTrackSelected(data: AudioContent.TrackState)
        fun onTrackCanceled(data: AudioContent.TrackState)
        fun onBookmarkTap(data: AudioContent.TrackState)
    }

    companion object {
        /**
         * Passed to the image loader as its timeout for each cover load.
         */
        private const val LOADING_COVER_TIMEOUT_MS = 8000
        private const val VIEW_TYPE_TRACK = 0
        private const val VIEW_TYPE_LOAD_MORE = 1
        private const val COVER_SIZE = 128
    }
}
