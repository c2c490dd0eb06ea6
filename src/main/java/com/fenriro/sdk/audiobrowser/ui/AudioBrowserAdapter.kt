/*
 * Shows a mixed list of browser categories and tracks in a RecyclerView, picking one of three row
 * layouts per item and passing every user action to the caller's ActionCallback. Each holder
 * stores its bound item in the row view's tag, and the listeners it installs once at construction
 * read that tag, so a reused row acts on the item it currently shows. Track rows also show play
 * state, a millisecond seek bar and download controls, and check local files off the main thread,
 * dimming those that fail. The checking coroutine's scope is cancelled on each rebind and on
 * recycle, so a late result is dropped rather than applied to a row now showing another track.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.databinding.ItemCategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemSubcategoryBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemTrackBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioBrowserAdapter(
    val imageLoader: ImageLoader,
    private val actionCallback: ActionCallback,
    private val durationFormatter: DurationFormatter,
    private val trackDataValidator: TrackDataValidator,
    private val minTrackDurationMs: Long
) : ListAdapter<BrowserTrackData, AbstractViewHolder<out BrowserTrackData>>(DIFF_CALLBACK) {

    init {
        // Ids come from the item's hashCode, so RecyclerView treats an item with a different hash
        // as a different row.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long =
        currentList[position].hashCode().toLong()

    /**
     * A category with subcategories gets the category layout; one without them gets the
     * subcategory layout; every track gets the track layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        return when (item) {
            is BrowserTrackData.Category ->
                if (item.trackCategory.hasSubCategories)
                    VIEW_TYPE_CATEGORY
                else
                    VIEW_TYPE_SUB_CATEGORY

            is BrowserTrackData.Track -> VIEW_TYPE_TRACK
        }
    }

    /**
     * The unchecked cast holds because onCreateViewHolder pairs each view type with a holder for
     * the same item type that getItemViewType chose.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<out BrowserTrackData>, position: Int) {
        getItem(position).let { item ->
            @Suppress("UNCHECKED_CAST")
            (holder as AbstractViewHolder<BrowserTrackData>).onBind(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<out BrowserTrackData> {
        with(parent.context.layoutInflater) {
            return when (viewType) {
                // Any view type other than the three constants throws IllegalArgumentException.
                VIEW_TYPE_CATEGORY ->
                    CategoryViewHolder(ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

                VIEW_TYPE_TRACK ->
                    TrackViewHolder(ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false))

                VIEW_TYPE_SUB_CATEGORY ->
                    SubcategoryViewHolder(ItemSubcategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

                else -> throw IllegalArgumentException("Unknown viewType")
            }
        }
    }

    /**
     * Only track rows run background work, so only they need extra cleanup when recycled.
     */
    override fun onViewRecycled(holder: AbstractViewHolder<out BrowserTrackData>) {
        super.onViewRecycled(holder)

        (holder as? TrackViewHolder)?.onViewRecycled()
    }

    inner class CategoryViewHolder(val binding: ItemCategoryBinding) :
        AbstractViewHolder<BrowserTrackData.Category>(binding.root) {

        init {
            // Registered once per holder; it reads the tag set in onBind, so a click before the
            // first bind does nothing.
            containerView.setOneFirePerIntervalClickListener {
                (containerView.tag as? BrowserTrackData.Category)?.let {
                    actionCallback.onOpenCategory(it)
                }
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data

            imageLoader.loadImage(
                binding.categoryImageView,
                data.trackCategory.imageUri,
                R.drawable.ic_category_placeholder
            )

            binding.categoryName.setText(data.trackCategory.title)
        }
    }

    /**
     * Uses the same click and bind logic as CategoryViewHolder with its own layout, for categories
     * that have no subcategories.
     */
    inner class SubcategoryViewHolder(val binding: ItemSubcategoryBinding) :
        AbstractViewHolder<BrowserTrackData.Category>(binding.root) {

        init {
            containerView.setOneFirePerIntervalClickListener {
                (containerView.tag as? BrowserTrackData.Category)?.let { trackCategory ->
                    actionCallback.onOpenCategory(trackCategory)
                }
            }
        }

        override fun onBind(data: BrowserTrackData.Category) {
            containerView.tag = data
            imageLoader.loadImage(
                binding.categoryImageView,
                data.trackCategory.imageUri,
                R.drawable.ic_category_placeholder
            )
            binding.categoryName.setText(data.trackCategory.title)
        }
    }

    inner class TrackViewHolder(val binding: ItemTrackBinding) :
        AbstractViewHolder<BrowserTrackData.Track>(binding.root) {

        /**
         * Null until the first validation; each validation replaces it, and recycling cancels and
         * clears it.
         */
        private var trackValidationScope: CoroutineScope? = null

        init {
            setListeners()
        }

        /**
         * The order matters: cancel any earlier check, reset to valid, then let the downloading
         * state override the use button, and validate only when the track is neither downloading
         * nor playing, so those rows always stay shown as valid.
         */
        override fun onBind(data: BrowserTrackData.Track) {
            containerView.isActivated = data.isPlaying
            binding.trackSeekBar.isVisible = data.isPlaying
            // The seek bar counts milliseconds, the same unit updatePlayingProgress and
            // onCurrentTrackPositionChanged use.
            binding.trackSeekBar.max = data.durationTrackData.durationMs.toInt()
            setTrackDataSource(data)
            trackValidationScope?.cancel()
            // Resetting first keeps a reused row from showing the previous track's error while the
            // new check runs.
            changeValidState(true)
            changeActiveState(data.isPlaying)
            changeDownloadingState(data.isDownloading)
            if (!data.isDownloading && !data.isPlaying) performTrackValidation(data.durationTrackData)
        }

        private fun changeActiveState(isPlaying: Boolean) {
            containerView.isActivated = isPlaying
            binding.trackSeekBar.isVisible = isPlaying
        }

        /**
         * While downloading, the use button is hidden and the cancel button and animation are
         * shown.
         */
        private fun changeDownloadingState(isDownloading: Boolean) {
            with(binding) {
                trackUseBtn.isGone = isDownloading
                trackDownloadingCancelButton.isVisible = isDownloading
                trackDownloadingAnimationView.isVisible = isDownloading
            }
        }

        /**
         * Invalid rows hide the duration and use button, show the error image and drop to 0.4
         * alpha; valid rows reverse all four.
         */
        internal fun changeValidState(isValid: Boolean) {
            with(binding) {
                trackDuration.isVisible = isValid
                trackErrorImage.isGone = isValid
                trackUseBtn.isGone = !isValid
                trackItemParentView.alpha = if (isValid) VALID_TRACK_ALPHA else INVALID_TRACK_ALPHA
            }
        }

        /**
         * Expects milliseconds, matching the seek bar maximum set in onBind.
         */
        fun updatePlayingProgress(currentProgressMs: Long) {
            binding.trackSeekBar.progress = currentProgressMs.toInt()
        }

        // Only local tracks are checked against the validator; other sources count as valid
        private fun performTrackValidation(trackData: DurationTrackData) {
            trackValidationScope?.cancel()
            // The scope runs on Main so changeValidState touches views on the UI thread, while the
            // validator runs on IO; a local track whose result is anything but ACCEPTABLE is
            // dimmed.
            trackValidationScope = CoroutineScope(Main).apply {
                launch {
                    val isValid = withContext(IO) {
                        if (trackData.source != TrackSource.LOCAL) return@withContext true
                        trackDataValidator.validateByUri(trackData.uri, minTrackDurationMs)
                            .let { it == TrackDataValidationResult.ACCEPTABLE }
                    }
                    changeValidState(isValid)
                }
            }
        }

        private fun setListeners() {
            binding.trackUseBtn.apply {
                // A local track is selected directly and a remote one starts downloading; any
                // other source does nothing.
                setOneFirePerIntervalClickListener {
                    (containerView.tag as? BrowserTrackData.Track)?.let { trackData ->
                        when (trackData.durationTrackData.source) {
                            TrackSource.LOCAL -> actionCallback.onTrackSelected(trackData)
                            TrackSource.REMOTE -> actionCallback.onStartDownloading(trackData)
                            else -> {}
                        }
                    }
                }
            }
            // A tap anywhere else on the row toggles playback for the bound track.
            containerView.setOneFirePerIntervalClickListener {
                (containerView.tag as? BrowserTrackData.Track)?.let { trackData ->
                    actionCallback.onTogglePlayback(trackData)
                }
            }
            binding.trackSeekBar.apply {
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Only drags by the user are reported, so progress set by
                        // updatePlayingProgress is not sent back as a seek.
                        if (fromUser) actionCallback.onCurrentTrackPositionChanged(progress.toLong())
                    }

                    // Start and stop bracket a drag, so the callback can tell a drag-in-progress
                    // from a finished seek.
                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        actionCallback.onStartCurrentTrackPositionChange()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        actionCallback.onStopCurrentTrackPositionChange()
                    }
                })
            }
            binding.trackDownloadingCancelButton.setOneFirePerIntervalClickListener {
                (containerView.tag as? BrowserTrackData.Track)?.let { trackData ->
                    actionCallback.onCancelDownloading(trackData)
                }
            }
        }

        private fun setTrackDataSource(trackData: BrowserTrackData.Track) {
            // This tag is what every click listener in this holder reads to find the current
            // track.
            containerView.tag = trackData
            binding.apply {
                trackUseBtn.tag = trackData.durationTrackData
                trackName.text = trackData.durationTrackData.title
                trackDuration.text = durationFormatter.format(trackData.durationTrackData.durationMs)
            }
        }

        /**
         * Called from the adapter's onViewRecycled so a pending check cannot outlive the row's
         * current binding.
         */
        fun onViewRecycled() {
            trackValidationScope?.cancel()
            trackValidationScope = null
        }
    }

    /**
     * Receives every action from the rows; the adapter itself changes no list data in response.
     */
    interface ActionCallback {
        fun onTogglePlayback(data: BrowserTrackData.Track)

        fun onCurrentTrackPositionChanged(positionMs: Long)

        fun onStartCurrentTrackPositionChange()

        fun onStopCurrentTrackPositionChange()

        fun onStartDownloading(data: BrowserTrackData.Track)

        fun onCancelDownloading(data: BrowserTrackData.Track)

        fun onOpenCategory(data: BrowserTrackData.Category)

        fun onTrackSelected(data: BrowserTrackData.Track)
    }

    /**
     * View type ids are matched in getItemViewType and onCreateViewHolder; the alpha values set
     * the look of valid and invalid track rows.
     */
    companion object {
        private const val VIEW_TYPE_TRACK = 1
        private const val VIEW_TYPE_CATEGORY = 2
        private const val VIEW_TYPE_SUB_CATEGORY = 3
        private const val VALID_TRACK_ALPHA = 1.0f
        private const val INVALID_TRACK_ALPHA = 0.4f
    }
}
