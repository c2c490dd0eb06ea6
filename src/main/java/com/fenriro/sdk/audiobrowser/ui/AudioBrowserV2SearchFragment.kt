/*
 * Search screen for the audio browser, using a view model it shares with its host activity through
 * Koin's sharedViewModel. Text typed into the search view reaches searchQueryTextListener after
 * the search view's delay; that listener starts a fresh search, and the adapter's load-more
 * callback repeats the stored query for further pages. LiveData observers feed the track list, the
 * no-matches view, the progress indicator and the playing row's progress bar. onStart installs a
 * window-insets listener that pads the root above the keyboard, and onStop removes it and records
 * whether search had focus so onResume can reopen the keyboard.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2SearchBinding
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AudioBrowserV2SearchFragment : Fragment(R.layout.fragment_audio_browser_v2_search) {

    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }
    private val viewModel: AudioBrowserV2ViewModel by sharedViewModel()
    private val binding: FragmentAudioBrowserV2SearchBinding
            by viewBinding(FragmentAudioBrowserV2SearchBinding::bind)
    /**
     * Last query passed to the delayed listener; load-more repeats it, so it must be set before
     * any further page is requested.
     */
    private var searchQuery: String = ""
    /**
     * Starts true so the first resume focuses the search field and opens the keyboard; onStop
     * overwrites it.
     */
    private var searchHasFocus = true

    companion object {
        /**
         * Delay handed to setTextListener, so searches follow a pause in typing rather than each
         * keystroke.
         */
        private const val SEARCH_DELAY = 300L

        @JvmStatic
        fun newInstance() = AudioBrowserV2SearchFragment()
    }

    /**
     * Playback and any download are stopped before the new search; the true argument is what sets
     * this call apart from the load-more call, which omits it.
     */
    private val searchQueryTextListener = { query: String ->
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()

        searchQuery = query
        viewModel.searchTracks(query, true)
    }

    private fun setupSearchView() = with(binding) {
        searchView.setHint(this@AudioBrowserV2SearchFragment.resources.getString(
            R.string.soundstripe_search_hint
        ))

        searchView.setTextListener(SEARCH_DELAY, searchQueryTextListener)
        searchView.editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                // Runs on every keystroke, ahead of the delayed search, so the no-matches view
                // clears as soon as the text changes.
                override fun afterTextChanged(text: Editable?) {
                    viewModel.setSearchProgress(text.toString())
                    noMatchesView.isVisible = false
                }
            }
        )

        // The keyboard padding is cleared here because the insets listener may have lifted the
        // root.
        binding.searchView.setCancelButtonClickListener {
            binding.root.setPadding(0, 0, 0, 0)
            viewModel.stopPlayback()
            viewModel.cancelTrackDownloading()
            viewModel.onCancelSearch()
        }
        binding.searchView.setDeleteButtonClickListener {
            viewModel.cancelTrackDownloading()
        }

        val tracksAdapter = TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = viewModel.provideDefaultTrackImageResource(),
            trackCallback = viewModel.trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            supportsFavorite = false,
            useBrandedColors = false,
            onLoadMore = { viewModel.searchTracks(searchQuery) },
            onListUpdated = { viewModel.setupLoadMoreButton() }
        )

        searchRecycler.adapter = tracksAdapter
        searchRecycler.layoutManager =
            NoPredictiveAnimationsLinearLayoutManager(context)
        observeSearchTracks(tracksAdapter)
    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {
        // No matches shows only for an empty result, non-empty search text and an Idle loading
        // status; an empty list that arrives while the status is First keeps it hidden.
        viewModel.tracksData.observe(viewLifecycleOwner) { audioTracks ->
            tracksAdapter.showLoadMoreButton(viewModel.existsNextPage())
            tracksAdapter.submitList(audioTracks)
            val noMatchesViewVisible = audioTracks.isEmpty() && binding.searchView.text.isNotEmpty()
            val isSearchIdle = viewModel.audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle
            binding.noMatchesView.isVisible = noMatchesViewVisible && isSearchIdle
        }

        viewModel.trackCurrentPosition.observe(viewLifecycleOwner) { currentPositionProgress ->
            val playedViewHolderPosition = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            val trackViewHolder = binding.searchRecycler.findViewHolderForLayoutPosition(playedViewHolderPosition) as? TracksAdapter.TrackViewHolder

            if (playedViewHolderPosition != -1 && trackViewHolder != null) {
                trackViewHolder.updatePlayingProgress(currentProgressMs = currentPositionProgress)
            }
        }

        // The adapter's placeholder row follows the same loading status that drives the progress
        // indicator.
        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { newLoadingStatus ->
                tracksAdapter.placeholderState = newLoadingStatus
        }
    }

    private fun restoreKeyboardState() {
        val searchView = binding.searchView

        // The keyboard and cancel button are shown only if the search view had focus when the
        // fragment stopped and actually takes focus; this runs on every resume.
        if (searchHasFocus && searchView.requestFocus()) {
            val imm = (activity?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
            imm.showSoftInput(searchView.editText, 0)
            searchView.setCancelButtonVisibility(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SdkLogger.debug("AudioBrowserV2", "Search: onViewCreated")

        setupSearchView()
        // A second observer of the same status: the full-screen progress shows only for First, and
        // any non-Idle status hides no matches, which complements the check in
        // observeSearchTracks.
        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { newLoadingStatus ->
            binding.searchProgress.isVisible = newLoadingStatus == AudioContentLoadingStatus.First
            if (newLoadingStatus != AudioContentLoadingStatus.Idle) {
                binding.noMatchesView.isVisible = false
            }
        }

        viewModel.noConnectionState.observe(viewLifecycleOwner) { isNoConnection ->
            if (isNoConnection) {
                // With no connection the keyboard is dismissed.
                context?.hideKeyboard(binding.searchView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLogger.debug("AudioBrowserV2", "Search: onDestroy")
        // The view model is told that search has closed only when the fragment itself is
        // destroyed, not when its view is destroyed.
        viewModel.onSearchClose()
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug("AudioBrowserV2", "Search: onResume")
        restoreKeyboardState()
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debug("AudioBrowserV2", "Search: onStart")

        viewModel.onStart()
        // Lift the content above the keyboard, minus the navigation bar height
        activity?.window?.decorView?.let {
            // Example: an IME bottom inset of 900 with a navigation bar of 120 gives 780 of bottom
            // padding. The insets are returned unchanged so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets ->
                val keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                if (keyboardVisible) {
                    binding.root.setPadding(0, 0, 0, keyboardHeight - navBarHeight)
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        SdkLogger.debug("AudioBrowserV2", "Search: onStop")
        // Focus is read here, while the view still exists, for restoreKeyboardState on the next
        // resume.
        searchHasFocus = binding.searchView.hasFocus()
        activity?.window?.decorView?.let {
            // Clearing the listener keeps the decor view from padding this binding while the
            // fragment is stopped.
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
        }

        viewModel.onStop()
    }
}
