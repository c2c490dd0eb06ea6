/*
 * Hosts a full-height bottom sheet dialog whose child back stack shows the audio browser's main,
 * category, track, search and error screens, driven by one-shot actions from the shared
 * AudioBrowserV2ViewModel. Each screen-opening action stops playback, cancels downloads, clears
 * the matching list, pushes a fragment tagged with its header title, and then refreshes the header
 * from the top of the back stack. A chosen track is validated, then either handed to
 * TrackCutBottomSheet or converted to TrackData and delivered to the OnMusicTrackHandler found in
 * onAttach, which closes the sheet. Back and close pop one child screen at a time and dismiss at
 * the root, but are ignored while the view model reports a track in progress.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2BottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.ErrorMusicLibraryFragment
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.navigationBarHeightPx
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.R.id as DesignResIds
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

internal const val AUDIO_BROWSER_V2_TAG = "AudioBrowserV2"

internal class AudioBrowserV2BottomSheet :
    BottomSheetDialogFragment(R.layout.fragment_audio_browser_v2_bottom_sheet), OnMusicTrackHandler, TrackCutBottomSheet.DismissListener {
    /**
     * Receiver of the chosen track, taken in onAttach from the parent fragment or the host
     * context. It is cleared after a delivery and on detach, so onDismiss cannot report a null
     * track after a real one.
     */
    private var trackHandler: OnMusicTrackHandler? = null

    private val binding: FragmentAudioBrowserV2BottomSheetBinding by viewBinding(FragmentAudioBrowserV2BottomSheetBinding::bind)

    /**
     * Koin view model scoped to the host activity, so other screens of that activity get the same
     * instance.
     */
    private val viewModel: AudioBrowserV2ViewModel by sharedViewModel()

    /**
     * Read on first use from the bundle written by newInstance; missing arguments throw, and
     * onDismiss reads this too.
     */
    private val args: AudioBrowserV2Args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<AudioBrowserV2Args>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * When cutting is required, a valid track opens TrackCutBottomSheet as a child and this sheet
     * stays open. Otherwise the track is delivered at once and the sheet is dismissed.
     */
    private fun applyTrack(track: AudioSource, soundRawData: SoundRawData?) {
        doIfTrackValid(track) { applicableTrack ->
            if (args.requireCutting) {
                TrackCutBottomSheet.newInstance(
                    TrackCutArgs(
                        track = applicableTrack,
                        videoDurationMs = args.videoDurationMs,
                        fromPositionMs = args.fromPositionMs,
                        soundRawData = soundRawData,
                        defaultCoverRes = viewModel.provideDefaultTrackImageResource()
                    )
                ).show(childFragmentManager, TAG_TRACK_CUT)
                viewModel.stopPlayback()
            } else {
                // The source's duration sets the end of the converted TrackData.
                val trackData = applicableTrack.toTrackData().copy(toMs = applicableTrack.fromMs + applicableTrack.durationMs)
                // For example, fromMs 2000 and durationMs 30000 give toMs 32000; handleMusicTrack
                // then delivers it and dismisses.
                handleMusicTrack(trackData)
            }
        }
    }

    /**
     * Only LOCAL tracks are checked, by URI against args.minTrackDurationMs; every other source
     * counts as ACCEPTABLE. On refusal the action is skipped, and a toast appears only when the
     * result has a description.
     */
    private fun doIfTrackValid(track: AudioSource, action: (AudioSource) -> Unit) {
        val validationResult = if (track.trackSource == TrackSource.LOCAL) {
            viewModel.trackDataValidator.validateByUri(
                track.uri,
                args.minTrackDurationMs
            )
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            // The refused track is done with, so back, close, preview and apply work again.
            viewModel.setTrackProceeded()
            val ctx = requireContext()
            validationResult.getDescription(ctx)?.let {
                ctx.showTopToast(it)
            }
        } else {
            action.invoke(track)
        }
    }

    /**
     * Name of the topmost child back stack entry, or empty when it has none; at least one entry
     * must exist, since an empty stack gives index -1.
     */
    private val lastFragmentHeader: String
        get() = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name.orEmpty()

    /**
     * With more than one child entry, it drops the last action from the view model history, ends
     * search if the search screen is on top, stops playback and track jobs, pops, and refreshes
     * the header. With one or no entries it dismisses the sheet.
     */
    private fun handleBackClick() {
        val isProceedingTrack = viewModel.isProceedingTrack()
        val fragmentsCount = childFragmentManager.backStackEntryCount
        SdkLogger.debug(TAG, "handleBackClick = $isProceedingTrack, fragments count = $fragmentsCount")
        // back and close are ignored while a track is being proceeded
        if (isProceedingTrack) {
            return
        }
        if (fragmentsCount > 1) {
            viewModel.removeActionFromHistory()
            val fragmentList = childFragmentManager.fragments
            if (fragmentList.lastOrNull() is AudioBrowserV2SearchFragment) {
                viewModel.onSearchClose()
            }
            viewModel.stopPlayback()
            viewModel.cancelTrackJobs()
            // The pop is synchronous so that invalidateHeader reads the new top entry, not the one
            // being removed.
            childFragmentManager.popBackStackImmediate()
            invalidateHeader()
        } else {
            SdkLogger.debug(TAG, "handleBackClick : dismiss")
            dismiss()
        }
    }

    /**
     * The close icon shows when the last action in the view model history is OpenMain, meaning the
     * root screen; every other action gets the back icon.
     */
    private fun invalidateHeader() {
        val image = if (viewModel.getLastAction() is AudioContentAction.OpenMain) {
            R.drawable.ic_music_library_close
        } else {
            R.drawable.ic_music_library_back
        }
        binding.musicLibraryCloseView.setImageResource(image)
        binding.musicLibraryHeader.text = lastFragmentHeader
    }

    /**
     * Each event is acted on only when contentIfNotHandled yields it. The header is refreshed
     * after every handled event, including ApplyTrack and unknown actions.
     */
    private fun observeActions() {
        viewModel.audioContentActionData.observe(viewLifecycleOwner, Observer<Event<AudioContentAction>?> { event ->
            event?.contentIfNotHandled?.let {
                when (it) {
                    // Open Screens for menu
                    is AudioContentAction.OpenAllArtists -> openCategoriesFragment(type = Type.ARTIST)
                    is AudioContentAction.OpenAllPlaylists -> openCategoriesFragment(type = Type.PLAYLIST)
                    is AudioContentAction.OpenAllPopular -> openTracksFragment()

                    // Search
                    is AudioContentAction.OpenSearch -> openSearchFragment()

                    // Category
                    is AudioContentAction.OpenCategory -> openCategoriesFragment(
                        category = it.category,
                        type = it.category.type
                    )

                    // Tracks
                    is AudioContentAction.OpenTracks -> openTracksFragment(category = it.category)
                    is AudioContentAction.OpenTracksByCategory -> openTracksFragment(
                        category = it.category,
                        tag = it.soundstripeTag
                    )

                    is AudioContentAction.ApplyTrack -> applyTrack(it.track, it.soundRawData)
                    is AudioContentAction.ShowError -> showError()
                    else -> {
                        SdkLogger.warning(TAG, "unhandled bottom sheet action $it")
                    }
                }
                invalidateHeader()
            }
        })
        // The no-connection group follows this state; its try-again button calls proceedTryAgain.
        viewModel.noConnectionState.observe(viewLifecycleOwner) { showError ->
            binding.noConnectionGroup.isVisible = showError
        }
        // A cancel event whose content is true behaves like the back button, so the search screen
        // is popped.
        viewModel.searchCancelEvent.observe(viewLifecycleOwner) {
            if (it.contentIfNotHandled == true) {
                handleBackClick()
            }
        }
    }

    private fun openCategories(title: String, category: AudioContentCategory?, type: Type) {
        val fm = childFragmentManager
        fm.addFragment(
            fragment = AudioBrowserV2CategoriesFragment.newInstance(category, type),
            tag = title,
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
        // Committing the add at once lets the invalidateHeader call in observeActions read this
        // new entry's title.
        fm.executePendingTransactions()
    }

    private fun openCategoriesFragment(category: AudioContentCategory? = null, type: Type) {
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearCategoriesList()

        // ARTIST always uses the artists title. Otherwise the category title is used, falling back
        // to the playlists header when there is no category, as for OpenAllPlaylists.
        val title = if (type == Type.ARTIST) {
            getString(R.string.soundtripe_artists)
        } else {
            category?.title ?: getString(R.string.soundstripe_playlists_header)
        }
        openCategories(title, category, type)
    }

    /**
     * Root screen added in onViewCreated; its entry carries the music header title.
     */
    private fun openMain() {
        childFragmentManager.addFragment(
            fragment = AudioBrowserV2MainFragment.newInstance(),
            tag = this@AudioBrowserV2BottomSheet.resources.getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
    }

    private fun openSearch() {
        val fm = childFragmentManager
        fm.addFragment(
            fragment = AudioBrowserV2SearchFragment.newInstance(),
            tag = getString(R.string.music_library_header_music),
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
        // Executed at once for the same reason as in openCategories: the header refresh must see
        // this entry.
        fm.executePendingTransactions()
    }

    /**
     * Search clears the tracks list, not the categories list.
     */
    private fun openSearchFragment() {
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearTracksList()
        openSearch()
    }

    private fun openTracks(
        title: String,
        category: AudioContentCategory? = null,
        tag: AudioContentCategory? = null
    ) {
        val fm = childFragmentManager
        fm.addFragment(
            fragment = AudioBrowserV2TracksFragment.newInstance(category, tag),
            tag = title,
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
        // Executed at once so that the header refresh sees this entry.
        fm.executePendingTransactions()
    }

    private fun openTracksFragment(category: AudioContentCategory? = null, tag: AudioContentCategory? = null) {
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearTracksList()

        // Precedence is category, then tag, then trending songs; OpenAllPopular passes neither, so
        // it gets the trending title.
        val title = category?.title ?: tag?.title ?: resources.getString(R.string.soundtripe_trending_songs)
        openTracks(title, category, tag)
    }

    /**
     * popBackStack is queued, so lastFragmentHeader still reads the screen being replaced, and the
     * error screen takes over its title.
     */
    private fun showError() {
        childFragmentManager.popBackStack()
        showErrorFlow(lastFragmentHeader)
    }

    private fun showErrorFlow(title: String) {
        childFragmentManager.addFragment(
            fragment = ErrorMusicLibraryFragment.newInstance(AudioContentAction.ShowError),
            tag = title,
            containerId = R.id.fragment_container,
            addToBackStack = true
        )
    }

    /**
     * Read through theme in onCreateDialog to style the dialog.
     */
    override fun getTheme(): Int = R.style.Theme_MusicLibraryBottomSheetTheme

    // OnMusicTrackHandler
    override fun handleMusicTrack(trackData: TrackData?) {
        SdkLogger.debug(TAG, "handleMusicTrack = $trackData")
        // A null track is passed on as is.
        trackHandler?.handleMusicTrack(trackData)
        trackHandler = null
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the handler wins over the host context. If neither
        // does, the handler stays null: selections are then dropped, but the sheet still
        // dismisses.
        val callback: OnMusicTrackHandler? = when {
            parentFragment is OnMusicTrackHandler -> {
                parentFragment as OnMusicTrackHandler
            }

            this.context is OnMusicTrackHandler -> {
                this.context as OnMusicTrackHandler
            }

            else -> {
                if (getContext() == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        trackHandler = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Playback stops whenever the view goes away, not only on dismiss.
        viewModel.stopPlayback()
    }

    override fun onDetach() {
        super.onDetach()
        trackHandler = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When no cut is required, closing reports null; after a real delivery the handler is
        // already null, so this fires only when nothing was chosen.
        if (!args.requireCutting) {
            trackHandler?.handleMusicTrack(null)
        }
        // Cleanup order: pending track jobs, then the player, then the no-connection state.
        viewModel.cancelTrackJobs()
        viewModel.releasePlayer()
        viewModel.hideNoConnection()
    }

    // TrackCutBottomSheet.DismissListener
    override fun onTrackCutDismiss() {
        // Clears the proceeding flag that TrackCutBottomSheet's opening left set, so back, close
        // and preview work again.
        viewModel.setTrackProceeded()
    }

    // Fragment
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the license check passing, the error screen becomes the root, titled with the
        // music header.
        if (viewModel.isAllowed()) {
            openMain()
        } else {
            SdkLogger.warning(TAG, "!!! THE LICENSE DOES NOT SUPPORT AUDIO BROWSER V2 !!!")
            showErrorFlow(getString(R.string.music_library_header_music))
        }
        // One-fire-per-interval listeners ignore rapid repeated taps on close and try again.
        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener { handleBackClick() }
        binding.tryAgain.setOneFirePerIntervalClickListener { viewModel.proceedTryAgain() }

        observeActions()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // System back goes to handleBackClick, so it walks the child back stack instead of closing
        // the dialog directly.
        val dialog: BottomSheetDialog = object : BottomSheetDialog(requireContext(), theme) {}
        dialog.onBackPressedDispatcher.addCallback {
            SdkLogger.debug(TAG, "onBackPressed")
            handleBackClick()
        }
        dialog.setOnShowListener {
            dialog.findViewById<View>(DesignResIds.design_bottom_sheet)?.apply {
                // The sheet is sized to the screen height minus the navigation bar, and the peek
                // height is set to the same value so it opens at full size. For example, 2400 px
                // minus 130 px gives 2270 px.
                val dialogHeightPixels = requireContext().navigationBarHeightPx().let { navigationBarHeight ->
                    resources.displayMetrics.heightPixels - navigationBarHeight
                }
                layoutParams.height = dialogHeightPixels
                requestLayout()
                BottomSheetBehavior.from(this).peekHeight = dialogHeightPixels
            }

            // Main content loading and playback progress observation start each time the dialog is
            // shown.
            viewModel.loadMain()
            viewModel.observePlaybackProgress()
        }

        return dialog
    }

    companion object {
        private const val TAG = "AudioBrowserV2"
        private const val TAG_TRACK_CUT = "TrackCutBottomSheet"
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"

        /**
         * The arguments are stored under BUNDLE_KEY, where the lazy args property reads them.
         */
        fun newInstance(args: AudioBrowserV2Args): AudioBrowserV2BottomSheet = AudioBrowserV2BottomSheet().apply {
            arguments = bundleOf(BUNDLE_KEY to args)
        }
    }
}
