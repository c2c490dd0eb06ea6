/*
 * Shows the user's favorite tracks in a vertical list, driven by a view model shared with the
 * hosting activity. On resume it requests favorites and attaches an observer that submits each
 * list to the adapter, shows the empty-state view, scrolls to the top when the list grows and
 * reports to the view model whether the list can scroll. On pause it records the list size,
 * detaches that observer, re-enables tab scrolling and stops playback. Observers registered once
 * per view drive the loading indicator, the favorite flag on rows and the playing track's
 * progress.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentFavoriteMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FavoriteMusicLibraryFragment : Fragment(R.layout.fragment_favorite_music_library) {

    companion object {
        private const val TAG = "MusicLibraryFavourite"

        fun newInstance(): FavoriteMusicLibraryFragment = FavoriteMusicLibraryFragment()
    }

    /**
     * Size seen at the last growth or at pause. If 3 is stored, a list of 4 stores 4 and scrolls
     * to the top; a shrink to 2 leaves 4 stored until the next pause.
     */
    private var lastListSize: Int = 0

    private var recyclerLayoutManager: RecyclerView.LayoutManager? = null

    private val binding by viewBinding(FragmentFavoriteMusicLibraryBinding::bind)
    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    /**
     * Built on the first access from the main thread; the favorites-enabled flag is read only
     * once, at creation.
     */
    private val favoriteTracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader,
            R.drawable.ic_music_library_track_default,
            trackAdapterCallback,
            musicLibraryViewModel.durationFormatter,
            musicLibraryViewModel.isFavoritesEnabled(),
        )
    }

    /**
     * Resolved on first use with the activity's base context, so the fragment must be attached by
     * then.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: AudioContent.TrackState) = musicLibraryViewModel.onTrackSelected(data)
        override fun onTrackCanceled(data: AudioContent.TrackState) = musicLibraryViewModel.cancelTrackDownloading()
        override fun onBookmarkTap(data: AudioContent.TrackState) =
            musicLibraryViewModel.onBookmarkTap(data, true)

        override fun onTogglePlayback(data: AudioContent.TrackState) =
            musicLibraryViewModel.togglePlayback(
                data,
                MusicLibraryViewModel.PlaybackDataSource.FAVORITE
            )
    }

    /**
     * A null list is ignored, leaving the list, scroll state and empty view unchanged.
     */
    private val observer: (List<AudioContent.TrackState>?) -> Unit = { trackStates ->
        SdkLogger.debug(TAG, "Update tracks")
        trackStates?.let {
            with(binding) {
                favoriteTracksAdapter.submitList(it) {
                    // Posted from the commit callback so the check runs after the recycler has
                    // laid out the submitted list.
                    favoritesRecycler.post {
                        // Counts as scrolling if the list can move in either direction, so a list
                        // that fits on screen reports false.
                        val isRecyclerScrolling =
                            favoritesRecycler.canScrollVertically(-1) ||
                                    favoritesRecycler.canScrollVertically(1)

                        isRecyclerScrolling.let { isScrolling ->
                            musicLibraryViewModel.setTabsScroll(isScrolling)
                        }
                    }
                }

                if (it.size > lastListSize) {
                    // scroll to first item after added new sound to Favorites list
                    lastListSize = it.size
                    favoritesRecycler.post { favoritesRecycler.scrollToPosition(0) }
                }

                // Shown only for a non-null empty list.
                noFavoriteTracks.isVisible = it.isEmpty()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            recyclerLayoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.layoutManager = LinearLayoutManager(requireContext())
            favoritesRecycler.adapter = favoriteTracksAdapter
        }

        observeFavoriteData()
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug(TAG, "onResume")

        with(binding) {
            // Shows the spinner until a cached non-empty list exists.
            progress.isVisible =
                musicLibraryViewModel.favoriteTracksData.value.isNullOrEmpty()
        }

        musicLibraryViewModel.loadFavoriteTracks()

        // LiveData delivers its current value on registration, so a cached list is shown before
        // the new load completes.
        musicLibraryViewModel.favoriteTracksData.observe(viewLifecycleOwner, this.observer)
    }

    override fun onPause() {
        // Stored before detaching, so the next resume scrolls to the top only if favorites grew
        // while away.
        lastListSize =
            musicLibraryViewModel.favoriteTracksData.value?.size ?: 0

        // Removes every observer this view lifecycle owner has on this LiveData only; other
        // LiveData observers stay.
        musicLibraryViewModel.favoriteTracksData.removeObservers(viewLifecycleOwner)

        // Re-enables tab scrolling regardless of this list's size.
        musicLibraryViewModel.setTabsScroll(
            true
        )

        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    private fun observeFavoriteData() {

        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // Only the First status shows the spinner; any other status hides it.
            binding.progress.isVisible = when (it) {
                is AudioContentLoadingStatus.First -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            favoriteTracksAdapter.supportsFavorite = it
            // The flag affects every row, so all rows are rebound.
            binding.favoritesRecycler.adapter?.notifyDataSetChanged()
        }

        // Uses the first playing item, e.g. the third row gives 2; a row that is not laid out has
        // no holder and is skipped.
        musicLibraryViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingTrackPos = favoriteTracksAdapter.currentList.indexOfFirst { it.isPlaying }

            val holder = binding.favoritesRecycler.findViewHolderForLayoutPosition(playingTrackPos)

            if (playingTrackPos != -1 && holder is TracksAdapter.TrackViewHolder) {
                holder.updatePlayingProgress(position)
            }
        }
    }
}
