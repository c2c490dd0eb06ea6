/*
 * Shows a track search screen that passes typed queries, track taps and lifecycle events to a
 * shared MusicLibraryViewModel and renders its LiveData in a paged TracksAdapter list.
 * onViewCreated calls setupSearchView, which wires the delayed text listener, the cancel button
 * and the adapter, then hands the adapter to observeSearchTracks. onStop saves whether the search
 * field had focus, and onResume reopens the keyboard from that flag. onStart installs a
 * window-insets listener that onStop removes, so the bottom padding follows the keyboard only
 * while the fragment is started.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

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
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibrarySearchBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Fragment for searching tracks in the music library
 */
internal class MusicLibrarySearchFragment() : Fragment(R.layout.fragment_music_library_search) {

    /**
     * Resolved lazily with the activity's base context as a parameter, so its first access must
     * happen while the fragment is attached; setupSearchView is that first access.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    /**
     * Scoped to the hosting activity, so its search, playback and loading state is shared with
     * other fragments of that activity.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    internal val binding: FragmentMusicLibrarySearchBinding by viewBinding(FragmentMusicLibrarySearchBinding::bind)

    /**
     * Starts true so the first onResume focuses the field and opens the keyboard; after that it
     * holds the focus state saved in onStop.
     */
    private var searchHasFocus = true
    /**
     * Last query the delayed listener delivered; onLoadMore pages through this query, not the text
     * currently in the field.
     */
    private var searchQuery: String = ""

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }

    /**
     * Each delivered query stops playback and cancels any download, stores the query, and restarts
     * results from the first page.
     */
    private val searchQueryTextListener: (String) -> Unit = { query ->
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        searchQuery = query
        musicLibraryViewModel.searchTracks(query, loadFirstPage = true)
    }

    private fun restoreKeyboardState() : Unit = with(binding) {
        // The keyboard is requested only if the search field had focus before the fragment
        // stopped and actually took focus again.
        if (searchHasFocus && searchView.requestFocus()) {
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(searchView.editText, 0)
            searchView.setCancelButtonVisibility(true)
        }
    }

    private fun setupSearchView() = with(binding) {
        // SEARCH_DELAY (300 ms) is passed as the delay before the listener receives the text.
        searchView.setTextListener(delayMs = SEARCH_DELAY, listener = searchQueryTextListener)
        searchView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every text change, unlike the delayed listener, so the progress state
                // updates and the no-matches view hides at once; only a later tracksData emission
                // can show it again.
                musicLibraryViewModel.setSearchProgress(s.toString())
                noMatchesView.isVisible = false
            }
        })
        searchView.setCancelButtonClickListener {
            // Clears the keyboard padding that the insets listener may have set.
            binding.root.setPadding(0,0, 0, 0)
            musicLibraryViewModel.stopPlayback()
            musicLibraryViewModel.cancelTrackDownloading()
            musicLibraryViewModel.onCancelSearch()
        }

        val adapter = TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = R.drawable.ic_music_library_track_default,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
            showLoadMoreButton = true,
            onLoadMore = { musicLibraryViewModel.searchTracks(searchQuery) },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() },
        )

        searchRecycler.adapter = adapter
        searchRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

        observeSearchTracks(adapter)
    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { supported ->
            tracksAdapter.supportsFavorite = supported
        }
        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) { list ->
            tracksAdapter.showLoadMoreButton(musicLibraryViewModel.existsNextPage())
            tracksAdapter.submitList(list)
            with(binding) {
                // Example: an empty list with "abc" in the field and idle loading shows
                // no-matches; an empty field, or a load still running, keeps it hidden.
                val noMatches = list.isEmpty() && searchView.text.isNotEmpty()
                val isPageLoaded = musicLibraryViewModel.isAudioContentLoadingIdle()
                noMatchesView.isVisible = noMatches && isPageLoaded
            }
        }
        musicLibraryViewModel.trackCurrentPosition.observe(viewLifecycleOwner) {
            // indexOfFirst gives -1 when no track is playing, and the holder is null when the row
            // is not laid out, so only a visible playing row gets a progress update.
            val position = tracksAdapter.currentList.indexOfFirst { track -> track.isPlaying }
            val holder = binding.searchRecycler.findViewHolderForLayoutPosition(position) as? TracksAdapter.TrackViewHolder
            if (position != -1 && holder != null) {
                holder.updatePlayingProgress(it)
            }
        }
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            tracksAdapter.placeholderState = it
        }
    }

    override fun onResume() {
        super.onResume()
        restoreKeyboardState()
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()

        // Keep the content above the keyboard while it is shown
        activity?.window?.decorView?.let { contentView ->
            ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets ->
                val isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                if (isImeVisible) {
                    // Example: a 900 px keyboard inset with a 48 px navigation bar inset gives 852
                    // px of bottom padding. The insets are returned unchanged.
                    binding.root.setPadding(0, 0, 0, imeHeight - navHeight)
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Read here, while the view still exists, so onResume can decide whether to reopen the
        // keyboard.
        searchHasFocus = binding.searchView.hasFocus()

        activity?.window?.decorView?.let { contentView ->
            ViewCompat.setOnApplyWindowInsetsListener(contentView, null)
        }

        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()

        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // The spinner is shown only for the First status. The same LiveData also feeds the
            // adapter's placeholderState in observeSearchTracks.
            binding.searchProgress.isVisible = it == AudioContentLoadingStatus.First
        }
        musicLibraryViewModel.noConnectionState.observe(viewLifecycleOwner) { isNoConnection ->
            if (isNoConnection) context?.hideKeyboard(binding.searchView)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MusicLibrarySearchFragment()

        /**
         * Milliseconds, passed as delayMs in setupSearchView.
         */
        private const val SEARCH_DELAY = 300L
    }
}
