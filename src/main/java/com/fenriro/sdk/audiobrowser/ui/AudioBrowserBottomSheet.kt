/*
 * Shows the audio browser as a bottom sheet dialog that lists categories, tracks or the device
 * library in one RecyclerView and hands a chosen track back to its host. Taps, seeks, search text
 * and button clicks go to AudioBrowserV1ViewModel. The view model's LiveData streams then drive
 * the UI: currentStateData sets the title, search hint and query, list contents, footer
 * placeholder, dividers and error views, while other streams update playback progress, the
 * active-track banner, permission prompts and connection toasts. A track is passed on only after
 * doIfTrackValid accepts it, and the sheet then dismisses itself. Observers start in
 * onViewCreated, but the list's layout manager and adapters are attached later, in initViews, from
 * the dialog's show listener.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.hide
import com.fenriro.sdk.core.ui.ext.removeDecorations
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.LazyThreadSafetyMode

import androidx.core.os.bundleOf
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Bottom sheet fragment whose dialog height, back handling and list wiring are set up in
 * onCreateDialog rather than in the layout.
 */
internal class AudioBrowserBottomSheet :
    BottomSheetDialogFragment(R.layout.fragment_audio_browser) {

    companion object {
        const val TAG = "AudioBrowserBottomSheet"

        /**
         * Fraction of the screen height used for both the sheet height and its peek height; on a
         * 2000 px tall display the sheet is 1400 px.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.7

        /**
         * A null audioBrowserArgs is accepted here, but the args property throws
         * IllegalArgumentException the first time it is read.
         */
        fun newInstance(audioBrowserArgs: AudioBrowserArgs?): AudioBrowserBottomSheet {
            return AudioBrowserBottomSheet().apply {
                arguments = bundleOf("EXTRA_AUDIO_BROWSER_ARGS" to audioBrowserArgs)
            }
        }
    }

    private val binding: FragmentAudioBrowserBinding by viewBinding(FragmentAudioBrowserBinding::bind)
    private val viewModel by viewModel<AudioBrowserV1ViewModel>()
    /**
     * Resolved lazily from Koin with the activity's base context, so the first access must happen
     * while the fragment is attached to an activity.
     */
    private val imageLoader by inject<ImageLoader>(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        parametersOf(requireActivity().baseContext)
    }
    /**
     * Android 13 (TIRAMISU) and later use READ_MEDIA_AUDIO for audio files; older versions need
     * READ_EXTERNAL_STORAGE.
     */
    private val myLibraryPermission: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Registered in a field initializer, so registration happens before the fragment is created,
     * as the Activity Result API requires. If permission is granted the library opens; if it is
     * denied the sheet closes only in the LOCAL config and otherwise stays open.
     */
    private val requestLibraryPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.openLibrary()
        } else if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
            this@AudioBrowserBottomSheet.dismiss()
        }
    }

    /**
     * Created in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var trackFooterAdapter: ReposLoadStateAdapter
    /**
     * Null when neither the parent fragment nor the host context implements OnMusicTrackHandler;
     * applyTrack still dismisses the sheet in that case.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null
    /**
     * NONE thread safety means this is read only from the main thread; missing arguments make the
     * first read throw.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<AudioBrowserArgs>("EXTRA_AUDIO_BROWSER_ARGS")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Built on first use, which reads args, the injected image loader and the view model, so it
     * must not be touched before the fragment is attached.
     */
    private val trackDataAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserAdapter(
            imageLoader = imageLoader,
            actionCallback = trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            trackDataValidator = viewModel.trackDataValidator,
            minTrackDurationMs = args.minTrackDurationMs
        )
    }

    /**
     * A seek on the progress bar runs as pause on start, position updates while dragging, and
     * resume on stop.
     */
    private val trackAdapterCallback = object : AudioBrowserAdapter.ActionCallback {
        override fun onCurrentTrackPositionChanged(positionMs: Long) {
            viewModel.setSelectedTrackPosition(positionMs)
        }

        override fun onStartCurrentTrackPositionChange() {
            viewModel.pauseSelectedTrack()
        }

        override fun onStopCurrentTrackPositionChange() {
            viewModel.resumeSelectedTrack()
        }

        // Playback is toggled only for tracks that pass validation; rejected local tracks show a
        // toast instead.
        override fun onTogglePlayback(data: BrowserTrackData.Track) {
            doIfTrackValid(data.durationTrackData) { viewModel.togglePlayback(data) }
        }

        override fun onOpenCategory(data: BrowserTrackData.Category) {
            viewModel.openCategory(data)
        }

        // Selecting a track validates it, delivers it to the handler and closes the sheet, all
        // through applyTrack.
        override fun onTrackSelected(data: BrowserTrackData.Track) {
            SdkLogger.debug(TAG, "onTrackSelected = $data")

            applyTrack(data.durationTrackData)
        }

        override fun onStartDownloading(data: BrowserTrackData.Track) {
            viewModel.downloadTrack(data)
        }

        override fun onCancelDownloading(data: BrowserTrackData.Track) {
            viewModel.cancelDownloadingTrack(data)
        }
    }

    private val searchQueryTextListener: (String) -> Unit = { viewModel.performSearch(it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the host context, so a parent that implements the
        // handler takes priority over the activity.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            this.context is OnMusicTrackHandler -> this.context as OnMusicTrackHandler
            else -> {
                // Only logs; the handler stays null and selected tracks are silently dropped.
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback")
                }
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        trackDataHandler = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view model is told about closing before the base class tears the dialog down.
        viewModel.onClose()

        super.onDismiss(dialog)
    }

    override fun onPause() {
        // Playback stops whenever the sheet is paused; onResume asks the view model to resume the
        // selected track.
        viewModel.stopPlayback()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        viewModel.resumeSelectedTrack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The footer's lambda requests the next page of tracks.
        trackFooterAdapter = ReposLoadStateAdapter {
            viewModel.loadMoreTracks()
        }
        // Observers are registered here, before initViews attaches the adapters to the list in the
        // show listener.
        observeData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {

            /**
             * Back is routed to the view model instead of dismissing directly; the close button
             * reaches this through dialog.onBackPressed.
             */
            override fun onBackPressed() {
                viewModel.handleBackPressed()
            }

        }.apply {
            // Runs on every show: it sizes the sheet and then rebinds the views.
            setOnShowListener {
                findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                    val bottomSheetHeight =
                        (bottomSheet.resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    bottomSheet.layoutParams.height = bottomSheetHeight
                    bottomSheet.requestLayout()

                    // Peek height equals the sheet height, so the sheet shows at its full 70%
                    // height straight away instead of half collapsed.
                    BottomSheetBehavior.from(bottomSheet).peekHeight = bottomSheetHeight
                }

                initViews()
            }
        }
    }

    private fun initViews() {
        // Skips wiring if the fragment is already detached when the dialog shows.
        val context = context ?: return

        with(binding) {
            audioBrowserTrackList.layoutManager = LinearLayoutManager(context)
            // Track items come first and the load-state footer is always the last row.
            audioBrowserTrackList.adapter = ConcatAdapter(trackDataAdapter, trackFooterAdapter)

            audioBrowserTrackSearch.setTextListener(0L, searchQueryTextListener)
            audioBrowserCloseView.setOneFirePerIntervalClickListener {
                // Closing goes through the dialog's back handling, so it follows the same
                // view-model path as the system back button.
                dialog?.onBackPressed()
            }
            audioBrowserLibraryView.setOneFirePerIntervalClickListener {
                viewModel.askLibraryPermissions()
            }

            (audioBrowserTrackList.itemAnimator as? SimpleItemAnimator)?.run {
                // With zero durations, item changes such as play state or download progress are
                // applied instantly instead of animating.
                addDuration = 0L
                removeDuration = 0L
                changeDuration = 0L
            }  // disable item animations

            audioBrowserCameraTrackResetBtn.setOneFirePerIntervalClickListener {
                viewModel.resetActiveAudioTrack()
            }

            audioBrowserConnectionErrorBtn.setOneFirePerIntervalClickListener {
                viewModel.retryLastOperation()
            }
        }
    }

    private fun observeData() {
        with(viewModel) {
            connectionLiveData.observe(viewLifecycleOwner) {
                handleInternetConnection(it)
            }
            currentStateData.observe(viewLifecycleOwner) { state ->
                if (state == null) {
                    this@AudioBrowserBottomSheet.dismiss()
                } else {
                    // The close view is activated only at the top level, when categories are shown
                    // and no category is open.
                    binding.audioBrowserCloseView.isActivated =
                        state.contentData is ContentData.Categories && state.contentData.category == null
                    setLoadingStatus(state.loadingStatus, state.contentData, state.lastChosenItem)
                    setContentData(state.contentData)
                    setSearchQuery(state.searchQuery)

                    // A freshly downloaded track is applied like a selection: validated, delivered
                    // and then the sheet is dismissed.
                    state.downloadedTrack?.let(::applyTrack)
                }
            }
            selectedTrackCurrentPosition.observe(viewLifecycleOwner) { currentPositionMs ->
                val itemIndex = trackDataAdapter.currentList.indexOfFirst {
                    it is BrowserTrackData.Track && it.isPlaying
                }
                val holder =
                    binding.audioBrowserTrackList.findViewHolderForLayoutPosition(itemIndex) as? AudioBrowserAdapter.TrackViewHolder
                holder?.updatePlayingProgress(currentPositionMs)
            }

            askLibraryPermissions.observe(viewLifecycleOwner) { event ->
                val ask = event?.getContentIfNotHandled() == true
                if (ask) {
                    checkLibraryPermissions()
                }
            }

            // Decided once per view creation from args; without the flag the banner container
            // keeps its layout state.
            if (args.observeActiveAudioTrack) {
                activeAudioTrack.observe(viewLifecycleOwner) { trackData ->
                    with(binding) {
                        audioBrowserCameraTrackName.text = trackData?.title
                        // The banner is shown only when there is an active track, and hidden with
                        // GONE otherwise.
                        audioBrowserCameraTrackContainer.visibility = trackData?.let {
                            View.VISIBLE
                        } ?: View.GONE
                    }
                }
            }

            connectionToastEvent.observe(viewLifecycleOwner) { event ->
                if (event?.getContentIfNotHandled() == true) {
                    context?.showTopToast(R.string.audio_browser_connection_error_toast)
                }
            }
        }
    }

    /**
     * Updates the list and the surrounding views for one loading state; view changes run in
     * submitList's commit callback and only while the lifecycle is at least CREATED, since the
     * diff can finish after the view is gone.
     */
    private fun setLoadingStatus(
        status: LoadingStatus,
        contentData: ContentData,
        lastChosenItem: BrowserTrackData?,
    ) {
        with(binding) {
            when (status) {
                is LoadingStatus.InProgress -> trackDataAdapter.submitList(emptyList()) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        // A retry keeps the connection error layout and swaps its button for a
                        // spinner; a fresh load hides all errors and shows the loading footer.
                        if (status.isRetry) {
                            audioBrowserConnectionErrorProgressBar.visibility = View.VISIBLE
                            audioBrowserConnectionErrorBtn.visibility = View.GONE
                        } else {
                            errorView.setVisibleOrGoneWithAlpha(false)
                            audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                            trackFooterAdapter.placeholderState = PlaceholderState.Loading
                            audioBrowserTrackSearch.visibility = View.VISIBLE
                            audioBrowserTrackSearch.isActivated = false

                            // Dividers are removed while the list is empty; applyDivider adds them
                            // back on Success.
                            audioBrowserTrackList.removeDecorations()
                        }
                    }
                }
                is LoadingStatus.SuccessLoadMore -> trackDataAdapter.submitList(status.trackList) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        errorView.setVisibleOrGoneWithAlpha(false)
                        audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        trackFooterAdapter.placeholderState = PlaceholderState.Loading
                        audioBrowserTrackSearch.visibility = View.VISIBLE
                        audioBrowserTrackSearch.isActivated = false
                    }
                }
                is LoadingStatus.Success -> {
                    // Footer choice: a track list from categories or search gets LoadMore, a
                    // library track list gets Idle, and a category list or an empty list gets
                    // Idle.
                    val placeholderState = when {
                        status.trackList.firstOrNull() is BrowserTrackData.Track -> {
                            if (contentData is ContentData.Library) {
                                PlaceholderState.Idle
                            } else {
                                PlaceholderState.LoadMore
                            }
                        }

                        else -> PlaceholderState.Idle
                    }
                    trackFooterAdapter.placeholderState = placeholderState

                    // Captured before submitting so the commit callback can tell whether the
                    // content actually changed.
                    val oldList = trackDataAdapter.currentList
                    trackDataAdapter.submitList(status.trackList) {
                        whenStateAtLeast(Lifecycle.State.CREATED) {
                            errorView.setVisibleOrGoneWithAlpha(false)
                            audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                            audioBrowserTrackSearch.visibility = View.VISIBLE
                            audioBrowserTrackSearch.isActivated = true

                            applyDivider(status.trackList.firstOrNull())

                            // Scrolls to the last chosen item only when the list changed, so an
                            // identical re-emission keeps the user's scroll position;
                            // findItemIndex falls back to the top.
                            if (status.trackList != oldList) {
                                val index =
                                    findItemIndex(trackDataAdapter.currentList, lastChosenItem)
                                (audioBrowserTrackList.layoutManager as? LinearLayoutManager)
                                    ?.scrollToPositionWithOffset(index, 0)
                            }
                        }
                    }
                }
                is LoadingStatus.Error -> {
                    // Unlike the other branches, the list is cleared and the error shown at once,
                    // without waiting for the diff to commit.
                    trackDataAdapter.submitList(emptyList())
                    trackFooterAdapter.placeholderState = PlaceholderState.Idle

                    showError(status.error)
                }
            }
        }
    }

    private fun setSearchQuery(query: String?) {
        // Text is written only when it differs, so a query typed into the field is not written
        // back into it; a null query clears the field.
        if (query != binding.audioBrowserTrackSearch.getText()) {
            binding.audioBrowserTrackSearch.setText(query.orEmpty())
        }
    }

    private fun setContentData(contentData: ContentData) {
        // Each content type decides its own title, search hint and whether the library button is
        // visible.
        val (title: String, hint: Int) = when (contentData) {
            is ContentData.Categories -> {
                visibilityLibraryView(true)
                val categoryTitle = contentData.category?.title
                    ?: getString(R.string.audio_browser_title_category)

                // Subcategories that have a parent get a different search hint from top-level
                // categories.
                val hint = if (contentData.category?.hasParent == true) {
                    R.string.audio_browser_hint_search_sub_categories
                } else {
                    R.string.audio_browser_hint_search_categories
                }
                categoryTitle to hint
            }
            is ContentData.Tracks -> {
                visibilityLibraryView(true)
                (contentData.category?.title
                    ?: getString(R.string.audio_browser_title_empty_category)) to R.string.audio_browser_hint_search_tracks
            }
            is ContentData.Library -> {
                visibilityLibraryView(false)
                (getString(R.string.audio_browser_title_library)) to R.string.audio_browser_hint_search_tracks
            }
        }
        binding.audioBrowserTitleView.text = title
        binding.audioBrowserTrackSearch.setHint(getString(hint))
    }

    private fun shouldHideSearch(error: TrackLoadingException) =
        error !is TrackLoadingException.TracksNotFound &&
                error !is TrackLoadingException.CategoriesNotFound

    private fun showError(error: TrackLoadingException) {
        with(binding) {
            // A connection error uses its own view with a retry button and hides search; every
            // other error shows errorView with its message and icon and keeps search visible.
            if (error is TrackLoadingException.ConnectionError) {
                errorView.visibility = View.GONE
                audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(true)
                audioBrowserConnectionErrorBtn.visibility = View.VISIBLE
                audioBrowserConnectionErrorProgressBar.visibility = View.GONE
                audioBrowserTrackSearch.visibility = View.GONE
            } else {
                audioBrowserConnectionErrorView.visibility = View.GONE
                audioBrowserTrackSearch.visibility = View.VISIBLE
                errorView.setVisibleOrGoneWithAlpha(true)
                errorView.setText(error.messageResId)
                // The error icon is placed above the message text.
                errorView.setCompoundDrawablesWithIntrinsicBounds(0, error.iconResId, 0, 0)
            }
        }
    }

    private fun visibilityLibraryView(visible: Boolean) {
        // REMOTE config always hides the library button; other configs toggle it with visible or
        // invisible, so it keeps its space in the layout.
        if (viewModel.audioBrowserConfig == AudioBrowserConfig.REMOTE) {
            binding.audioBrowserLibraryView.hide()
        } else {
            binding.audioBrowserLibraryView.setVisibleOrInvisibleWithAlpha(visible)
        }
    }

    private fun doIfTrackValid(track: DurationTrackData, action: (DurationTrackData) -> Unit) {
        // Only LOCAL tracks are checked, by URI against args.minTrackDurationMs; every other
        // source counts as ACCEPTABLE.
        val validateResult = if (track.source == TrackSource.LOCAL) {
            viewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }
        if (validateResult != TrackDataValidationResult.ACCEPTABLE) {
            val context = requireContext()
            // A rejected track with no description is ignored without any feedback.
            val message = validateResult.getDescription(context)
            if (message != null) {
                context.showTopToast(message)
            }
        } else {
            action(track)
        }
    }

    private fun applyTrack(track: DurationTrackData) {
        // The track is converted and handed over only after validation, and the sheet is dismissed
        // only then, so an invalid track leaves the browser open.
        doIfTrackValid(track) {
            trackDataHandler?.handleMusicTrack(track.toTrackData())
            this@AudioBrowserBottomSheet.dismiss()
        }
    }

    private fun checkLibraryPermissions() {
        val context = requireContext()
        // Granted already opens the library; if a rationale is due an explanation dialog comes
        // first; otherwise the system prompt is launched.
        when {
            // Check if permission is already granted
            ContextCompat.checkSelfPermission(context, myLibraryPermission) == PackageManager.PERMISSION_GRANTED -> viewModel.openLibrary()
            // Suggesting to allow permission explicitly if necessary
            requireActivity().shouldShowRequestPermissionRationale(myLibraryPermission) -> showPermissionDescriptionDialog()
            // Asking the user for permission
            else -> requestLibraryPermissionsLauncher.launch(myLibraryPermission)
        }
    }

    private fun showPermissionDescriptionDialog() {
        // The dialog cannot be dismissed by an outside tap; its button launches the same
        // permission request as checkLibraryPermissions.
        childFragmentManager.showInfoAlertDialog(
            msg = getString(R.string.permission_library_description_message),
            btnTitle = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
            canceledOnTouchOutside = false,
            onBtnClick = { // allow action
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            },
            onBack = {
                if (viewModel.audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                    // In the LOCAL config, backing out of the explanation also backs out of the
                    // sheet.
                    this@AudioBrowserBottomSheet.dialog?.onBackPressed()
                }
            },
        )
    }

    @VisibleForTesting
    internal fun findItemIndex(itemList: List<BrowserTrackData>, item: BrowserTrackData?): Int {
        // Tracks are matched by id, so an updated copy of the same track still matches; other
        // items use equality. With no match the result is 0, meaning the top of the list, instead
        // of -1.
        return itemList.indexOfFirst {
            if (it is BrowserTrackData.Track && item is BrowserTrackData.Track) {
                it.durationTrackData.id == item.durationTrackData.id
            } else {
                it == item
            }
        }.takeIf { it >= 0 } ?: 0
    }

    @VisibleForTesting
    internal fun applyDivider(tracksType: BrowserTrackData?) {
        val listDecorationDrawableId = with(binding) {
            // Old decorations are removed first so repeated Success states do not stack dividers.
            audioBrowserTrackList.removeDecorations()

            // The divider comes from a theme attribute chosen by the first item's type: categories
            // with subcategories, categories without them, or tracks; an empty list uses the
            // built-in default drawable.
            when (tracksType) {
                // Category list
                is BrowserTrackData.Category -> {
                    // Category with nested subcategories
                    if (tracksType.trackCategory.hasSubCategories) {
                        requireContext().getResIdFromAttr(R.attr.audioBrowserCategoryItemDividerDrawable)
                    } else {
                        requireContext().getResIdFromAttr(R.attr.audioBrowserSubCategoryItemDividerDrawable)
                    }
                }
                // Track list
                is BrowserTrackData.Track -> {
                    requireContext().getResIdFromAttr(R.attr.audioBrowserTrackItemDividerDrawable)
                }
                else -> R.drawable.bg_track_item_divider
            }
        }

        // An id of 0 means the theme did not resolve the attribute, and the list then has no
        // divider.
        if (listDecorationDrawableId != 0) {
            with(requireContext()) {
                ResourcesCompat.getDrawable(resources, listDecorationDrawableId, theme)?.let { drawable ->
                    with(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)) {
                        setDrawable(drawable)
                        binding.audioBrowserTrackList.addItemDecoration(this)
                    }
                }
            }
        }
    }
}
