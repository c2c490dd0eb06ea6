/*
 * Hosts a full-height music library bottom sheet that stacks child screens (main, content lists,
 * search, error) in one container, driven by AudioContentAction events from a view model shared
 * with those screens. Each handled action replaces the child screen, and then the header text and
 * close/back icon are refreshed from the child back stack and the view model's last action. A
 * chosen track goes to the host's OnMusicTrackHandler, either at once or after a
 * TrackCutBottomSheet when cutting is required. Dismissing the sheet releases the player, cancels
 * library jobs and, when no cutting is required, tells the host that nothing was picked.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Sheet that browses the library and returns a picked track; it also listens for the nested
 * track-cut sheet closing.
 */
internal class MusicLibraryBottomSheet :
    BottomSheetDialogFragment(R.layout.fragment_music_library_bottom_sheet),
    OnMusicTrackHandler,
    TrackCutBottomSheet.DismissListener {

    private val binding by viewBinding(FragmentMusicLibraryBottomSheetBinding::bind)
    /**
     * Koin's sharedViewModel takes the instance from the host activity, so the child screens and
     * this sheet see the same actions, playback and history state.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Parsed on first use; a missing argument throws, so args must not be read before newInstance
     * has set the bundle.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<AudioBrowserV2Args>(BUNDLE_KEY) ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Receives the result. It is set in onAttach and cleared after a real track is delivered, so
     * the dismiss path cannot report null to the host afterwards.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null
    /**
     * True while the error screen is on top; it keeps the unavailable-content snackbar from
     * showing over it.
     */
    private var isErrorShown = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the hosting context. If neither implements the
        // interface, results are dropped and only an error is logged.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> {
                parentFragment as OnMusicTrackHandler
            }
            getContext() is OnMusicTrackHandler -> {
                getContext() as OnMusicTrackHandler
            }
            else -> {
                if (getContext() == null) {
                    SdkLogger.error(
                        MusicLibraryBottomSheet::class.java.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    SdkLogger.error(
                        MusicLibraryBottomSheet::class.java.simpleName,
                        "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the licence feature, the error screen becomes the only back stack entry, so a
        // back press closes the sheet.
        if (FenriroLicenseManager.getLicense().supportsMusicLibrary) {
            setMusicLibraryMainFragment()
        } else {
            SdkLogger.error(
                TAG,
                "!!! THE LICENSE DOES NOT SUPPORT MUSIC LIBRARY FEATURE !!!"
            )
            childFragmentManager.addFragment(
                ErrorMusicLibraryFragment.newInstance(AudioContentAction.ShowError),
                resources.getString(R.string.music_library_header_music),
                R.id.fragment_container,
                true
            )
        }
        // The same button closes or steps back, depending on the icon validateMusicLibraryHeader
        // sets.
        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener {
            processBackClick()
        }
        observeMusicLibraryActions()
        binding.tryAgain.setOneFirePerIntervalClickListener {
            musicLibraryViewModel.proceedTryAgain()
        }
        // The snackbar is anchored to the dialog's decor view so it appears inside the sheet.
        // getContentIfNotHandled makes each event show at most once.
        musicLibraryViewModel.errorSnackbarData.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            if (event.getContentIfNotHandled() == true && !isErrorShown) {
                dialog?.window?.decorView?.let { decorView ->
                    showSnackbar(
                        decorView,
                        binding.snackbarAnchor,
                        getString(R.string.music_library_content_unavailable)
                    )
                }
            }
        }
    }

    /**
     * Back presses are sent to processBackClick so they pop child screens instead of dismissing
     * the whole dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                processBackClick()
            }
        }.apply {
            setOnShowListener {
                (findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
                    val displayMetrics = resources.displayMetrics
                    // Sheet height is the screen height minus the navigation bar, e.g. 2400 - 126
                    // = 2274 px. Setting peekHeight to the same value makes the sheet open fully
                    // rather than half-collapsed.
                    val heightPx = displayMetrics.heightPixels - getNavigationBarHeightPx()
                    layoutParams.height = heightPx
                    requestLayout()
                    val behavior = BottomSheetBehavior.from<View>(this)
                    behavior.peekHeight = heightPx
                })
                // Playback progress tracking starts each time the dialog is shown.
                musicLibraryViewModel.observePlaybackProgress()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onStart() {
        super.onStart()
        // While the keyboard is up, the root is padded by the IME inset minus the navigation-bar
        // inset (held in statusBars), e.g. 900 - 126 = 774 px, so content sits just above the
        // keyboard.
        activity?.window?.decorView?.let { rootView: View ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _: View, insets: WindowInsetsCompat ->
                val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val statusBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                if (isKeyboardVisible) {
                    binding.root.setPadding(0, 0, 0, imeHeight - statusBars)
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }

                // Insets are returned as received, so other views still get them.
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the listener from the activity's decor view so it stops touching this sheet's
        // binding once the sheet is stopped.
        activity?.window?.decorView?.let { rootView: View ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
        }
    }

    /**
     * Cleanup runs on every dismiss path, including handleMusicTrack. The host is notified last,
     * after player and jobs are stopped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Release player simultaneously with dismissing of bottom sheet
        musicLibraryViewModel.releasePlayer()
        musicLibraryViewModel.clearSearchList()
        musicLibraryViewModel.cancelMusicLibraryJobs()
        musicLibraryViewModel.hideNoConnection()
        onMusicLibraryDismiss()
    }

    override fun onDetach() {
        super.onDetach()
        trackDataHandler = null
    }

    override fun getTheme(): Int = R.style.Theme_MusicLibraryBottomSheetTheme

    /**
     * The cut sheet has closed, so the view model is told the current track is finished with.
     */
    override fun onTrackCutDismiss() {
        musicLibraryViewModel.setTrackProceeded()
    }

    /**
     * A non-null track is handed over once and the handler is cleared. A null track keeps the
     * handler so that onDismiss can report null. Either way the sheet is dismissed.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        trackData?.let {
            trackDataHandler?.handleMusicTrack(trackData)
            trackDataHandler = null
        }
        dismiss()
    }

    /**
     * Reports "no track" on dismiss only in the non-cutting flow. After a successful pick,
     * trackDataHandler is already null, so nothing is sent twice.
     */
    private fun onMusicLibraryDismiss() {
        if (!args.requireCutting) {
            trackDataHandler?.handleMusicTrack(null)
        }
    }

    /**
     * With one entry or fewer (only the main or first screen), back closes the sheet.
     */
    private fun processBackClick() {
        if (childFragmentManager.backStackEntryCount > 1) {
            // peekContent reads the current action without consuming it. If an error screen is on
            // top, it is popped at once and its history entry dropped.
            if (musicLibraryViewModel.audioContentActionData.value?.peekContent() is AudioContentAction.ShowError) {
                isErrorShown = false
                musicLibraryViewModel.removeActionFromHistory()
                childFragmentManager.popBackStackImmediate()
                validateMusicLibraryHeader()
            } else if (musicLibraryViewModel.getLastAction() is AudioContentAction.OpenMain) {
                handleMusicTrack(null)
            } else {
                // Leaving a list screen stops its preview and download before popping.
                musicLibraryViewModel.stopPlayback()
                musicLibraryViewModel.cancelTrackDownloading()
                musicLibraryViewModel.hideNoConnection()
                musicLibraryViewModel.removeActionFromHistory()
                childFragmentManager.popBackStack()
                // Runs the pop now so the header reads the new top entry.
                childFragmentManager.executePendingTransactions()
                validateMusicLibraryHeader()
            }
        } else {
            handleMusicTrack(null)
        }
    }

    private fun observeMusicLibraryActions() {
        // Each action event is consumed once, so a second delivery of the same event is ignored.
        // Unknown actions are only logged.
        musicLibraryViewModel.audioContentActionData.observe(viewLifecycleOwner, object : Observer<Event<AudioContentAction>> {
            override fun onChanged(event: Event<AudioContentAction>) {
                val audioBrowserAction = event?.getContentIfNotHandled() ?: return
                if (audioBrowserAction is AudioContentAction.OpenAllCategories) {
                    openFragment(audioBrowserAction, resources.getString(R.string.music_library_collections))
                } else if (audioBrowserAction is AudioContentAction.OpenAllGenres) {
                    openFragment(audioBrowserAction, resources.getString(R.string.music_library_genres))
                } else if (audioBrowserAction is AudioContentAction.OpenTracks) {
                    openFragment(audioBrowserAction, audioBrowserAction.category.title)
                } else if (audioBrowserAction is AudioContentAction.OpenAllPopular) {
                    openFragment(audioBrowserAction, resources.getString(R.string.music_library_all_tracks))
                } else if (audioBrowserAction is AudioContentAction.OpenSearch) {
                    openSearchFragment()
                } else if (audioBrowserAction is AudioContentAction.ApplyTrack) {
                    applyTrack(audioBrowserAction.track, audioBrowserAction.soundRawData)
                } else if (audioBrowserAction is AudioContentAction.ShowError) {
                    showError(audioBrowserAction)
                } else {
                    SdkLogger.warning(
                        TAG,
                        "Unhandled bottom sheet action = $audioBrowserAction"
                    )
                }
                // Refreshes the header after every handled action, including ones that only apply
                // a track.
                validateMusicLibraryHeader()
            }
        })
        musicLibraryViewModel.noConnectionState.observe(viewLifecycleOwner) { isNoConnection: Boolean ->
            binding.noConnectionGroup.isVisible = isNoConnection
        }
        // A cancelled search behaves exactly like pressing back.
        musicLibraryViewModel.searchCancelEvent.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            if (event.getContentIfNotHandled() == true) {
                processBackClick()
            }
        }
    }

    /**
     * A track that passes validation goes either to the cut sheet (when args.requireCutting) or
     * straight to the host.
     */
    private fun applyTrack(track: AudioSource, soundRawData: SoundRawData?) {
        doIfTrackValid(track) {
            if (args.requireCutting) {
                val trackCutArgs = TrackCutArgs(
                    track,
                    args.videoDurationMs,
                    0L,
                    soundRawData,
                    musicLibraryViewModel.audioBrowserManager.provideDefaultTrackImageRes()
                )

                TrackCutBottomSheet.newInstance(trackCutArgs)
                    .show(childFragmentManager, "TrackCutBottomSheet")
                // The library preview stops once the cut sheet is shown.
                musicLibraryViewModel.stopPlayback()
            } else {
                val trackData =
                    track.toTrackData().copy(toMs = track.durationMs)
                // handleMusicTrack also dismisses the sheet.
                handleMusicTrack(trackData)
            }
        }
    }

    /**
     * Only LOCAL tracks are checked, by URI against args.minTrackDurationMs; tracks from any other
     * source count as ACCEPTABLE.
     */
    private fun doIfTrackValid(track: AudioSource, action: (track: AudioSource) -> Unit) {
        val validationResult = when (track.trackSource) {
            TrackSource.LOCAL -> musicLibraryViewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)

            else -> TrackDataValidationResult.ACCEPTABLE
        }

        when (validationResult) {
            TrackDataValidationResult.ACCEPTABLE -> action(track)

            else -> {
                // The refused track is done with, so preview and apply work again.
                musicLibraryViewModel.setTrackProceeded()
                // A toast appears only when the result has a description.
                with(requireContext()) {
                    validationResult.getDescription(this)?.let { description ->
                        showTopToast(description)
                    }
                }
            }
        }
    }

    /**
     * Stops current preview and download, then swaps in a content screen under the given header as
     * a new back stack entry.
     */
    private fun openFragment(action: AudioContentAction, header: String) {
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        childFragmentManager.replaceFragment(
            ContentMusicLibraryFragment.newInstance(action),
            header,
            R.id.fragment_container,
            true
        )
        // Commits immediately so validateMusicLibraryHeader, called right after in the observer,
        // sees this entry.
        childFragmentManager.executePendingTransactions()
    }

    private fun openSearchFragment() {
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        // Clears the list so the search screen does not open on earlier results.
        musicLibraryViewModel.clearSearchList()

        childFragmentManager.replaceFragment(
            MusicLibrarySearchFragment.newInstance(),
            getString(R.string.music_library_header_music),
            R.id.fragment_container,
            true
        )
        childFragmentManager.executePendingTransactions()
    }

    /**
     * OpenMain, OpenFavorite and OpenRecent are top-level, so they show a close icon. Every other
     * action shows a back icon. The title is the name of the top back stack entry.
     */
    private fun validateMusicLibraryHeader() {
        val action = musicLibraryViewModel.getLastAction()
        binding.musicLibraryCloseView.setImageResource(
            if (action is AudioContentAction.OpenMain || action is AudioContentAction.OpenFavorite || action is AudioContentAction.OpenRecent) {
                R.drawable.ic_music_library_close
            } else {
                R.drawable.ic_music_library_back
            }
        )
        binding.musicLibraryHeader.text =
            childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name
    }

    /**
     * Added with a back stack entry, which makes it entry one; processBackClick relies on this
     * count.
     */
    private fun setMusicLibraryMainFragment() {
        childFragmentManager.addFragment(
            MusicLibraryMainFragment.newInstance(),
            resources.getString(R.string.music_library_header_music),
            R.id.fragment_container,
            true
        )
    }

    /**
     * The failing screen is popped and the error screen added under the same header. popBackStack
     * is asynchronous, so getLastFragmentHeader still reads the entry being removed.
     */
    private fun showError(action: AudioContentAction) {
        isErrorShown = true
        childFragmentManager.popBackStack()
        childFragmentManager.addFragment(
            ErrorMusicLibraryFragment.newInstance(action),
            getLastFragmentHeader(),
            R.id.fragment_container,
            true
        )
    }

    private fun getLastFragmentHeader(): String {
        return childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).name.orEmpty()
    }

    @SuppressLint("DiscouragedApi")
    private fun getNavigationBarHeightPx(): Int {
        val resourceNavigationBarHeightName = "navigation_bar_height"
        val resourceDimen = "dimen"
        val resourceAndroid = "android"
        var result = 0
        val resourceId = resources.getIdentifier(resourceNavigationBarHeightName, resourceDimen, resourceAndroid)
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    companion object {
        const val TAG = "MusicLibraryBottomSheet"
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"
        private const val ONE_FRAGMENT = 1

        /**
         * Stores the args under BUNDLE_KEY, where the lazy args property reads them back.
         */
        fun newInstance(args: AudioBrowserV2Args): MusicLibraryBottomSheet {
            return MusicLibraryBottomSheet().apply {
                arguments = bundleOf(BUNDLE_KEY to args)
            }
        }
    }
}
