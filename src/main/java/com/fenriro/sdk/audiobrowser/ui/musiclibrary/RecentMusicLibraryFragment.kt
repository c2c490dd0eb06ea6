/*
 * Shows the recent-tracks list in a RecyclerView, driven by a MusicLibraryViewModel shared with
 * the host activity. Each resume hides the empty label, shows the spinner, asks the view model for
 * recent tracks and observes the result until pause, when observation ends and playback stops.
 * Favorites state, loading status and playback position are observed for the whole view lifetime.
 * Row taps go through a callback object to the view model.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentRecentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import by.kirich1409.viewbindingdelegate.viewBinding

internal class RecentMusicLibraryFragment : Fragment(R.layout.fragment_recent_music_library) {

    companion object {
        fun newInstance() = RecentMusicLibraryFragment()
    }

    private val binding by viewBinding(FragmentRecentMusicLibraryBinding::bind)

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Koin's inject resolves lazily, so requireActivity runs only on first use, when the fragment
     * is attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    /**
     * Adapter for recent tracks data
     */
    private val recentTracksAdapter: TracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader,
            R.drawable.ic_music_library_track_default,
            trackAdapterCallback,
            musicLibraryViewModel.durationFormatter,
            musicLibraryViewModel.isFavoritesEnabled(),
            onLoadMore = { musicLibraryViewModel.loadRecentTracks() },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
        )
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        override fun onTrackCanceled(data: AudioContent.TrackState) {
            // The track argument is ignored; cancellation goes through the view model as a single
            // call.
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTogglePlayback(data: AudioContent.TrackState) {
            // Tags the request with the RECENT source so the view model knows which list started
            // playback.
            musicLibraryViewModel.togglePlayback(data, MusicLibraryViewModel.PlaybackDataSource.RECENT)
        }

        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }
    }

    override fun onResume() {
        super.onResume()

        binding.noRecentTracks.isVisible = false
        binding.progress.isVisible = true

        musicLibraryViewModel.loadRecentTracks(true)

        musicLibraryViewModel.recentTracksData.observe(viewLifecycleOwner, observer)
    }

    override fun onPause() {
        // Paired with the observe call in onResume, so recent data reaches the list only while the
        // fragment is resumed.
        musicLibraryViewModel.recentTracksData.removeObservers(viewLifecycleOwner)
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
        binding.recentRecycler.adapter = recentTracksAdapter

        observeRecentData(recentTracksAdapter)
    }

    /*************
     * OBSERVERS *
     *************/
    private val observer: (List<AudioContent.TrackState>?) -> Unit = {
        if (it != null) {
            // The load-more flag is set before submitList, so the update it triggers already
            // reflects whether another page exists.
            recentTracksAdapter.showLoadMoreButton(musicLibraryViewModel.existsNextPage())
            recentTracksAdapter.submitList(it)

            // An empty list counts as "no tracks" only when loading is Idle, so the label stays
            // hidden during a load.
            binding.noRecentTracks.isVisible =
                it.isEmpty() && musicLibraryViewModel.audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle
        }
    }

    private fun observeRecentData(adapter: TracksAdapter) {

        musicLibraryViewModel.musicLibraryFavoriteState
            .observe(viewLifecycleOwner) {
                adapter.supportsFavorite = it
                // Every row is rebound so each one redraws its favorite control for the new flag.
                binding.recentRecycler.adapter?.notifyDataSetChanged()
            }

        musicLibraryViewModel.audioContentLoadingStatusData
            .observe(viewLifecycleOwner) {
                binding.progress.isVisible = it is AudioContentLoadingStatus.First
                adapter.placeholderState = it
            }

        musicLibraryViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { positionMs ->
            val position = adapter.currentList.indexOfFirst { trackState ->
                trackState.isPlaying
            }
            // The holder is null when the playing row is off screen, and then no progress is
            // drawn.
            val currentHolder = binding.recentRecycler.findViewHolderForLayoutPosition(position)

            (currentHolder as? TracksAdapter.TrackViewHolder)?.apply {
                // indexOfFirst returns -1 when nothing plays, matching NO_POSITION, so this also
                // skips updates when no track is playing.
                if (position != RecyclerView.NO_POSITION) {
                    updatePlayingProgress(positionMs)
                }
            }
        }
    }

}
