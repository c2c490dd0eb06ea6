/*
 * Builds the featured music screen as one two-column staggered list of three sections (trending
 * tracks, playlists, genres), each preceded by a header with a "view all" action. All taps from
 * tracks, collections and headers are forwarded to a view model shared with the hosting activity.
 * That view model's home data fills the three sections, its loading status toggles the progress
 * view, and its playback position is pushed straight into the playing track's visible row instead
 * of rebinding the list. Playback stops when the fragment pauses, and favorites are re-synced on
 * resume.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentFeaturedMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

class FeaturedMusicLibraryFragment : Fragment(R.layout.fragment_featured_music_library) {

    private val binding: FragmentFeaturedMusicLibraryBinding by viewBinding(FragmentFeaturedMusicLibraryBinding::bind)
    /**
     * Resolved lazily through Koin with the activity's base context as parameter; the lambda runs
     * on first access in onViewCreated, when the fragment is attached and requireActivity
     * succeeds.
     */
    private val imageLoader: ImageLoader by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        parametersOf(requireActivity().baseContext)
    }
    /**
     * Scoped to the activity, so the same instance and its state are shared with other fragments
     * of that activity and survive this fragment's view being recreated.
     */
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data, MusicLibraryViewModel.PlaybackDataSource.HOME)
        }

        // The track passed in is not used; whatever download the view model is running is
        // cancelled.
        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }

    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        override fun onOpenAllCategories() {
            musicLibraryViewModel.openAllCategories()
        }

        override fun onOpenAllGenres() {
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenCategory(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        override fun onOpenGenre(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Adapters are rebuilt for every new view; supportsFavorite starts from the current
            // setting and is kept up to date by the favorite-state observer below.
            val tracksAdapter = TracksAdapter(
                imageLoader = imageLoader,
                defaultBgResource = R.drawable.ic_music_library_track_default,
                trackCallback = trackAdapterCallback,
                durationFormatter = musicLibraryViewModel.durationFormatter,
                supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
                false,
                true
            )

            // Each header gets its own view type number, because with shared view types below,
            // equal numbers from different child adapters would be treated as interchangeable
            // holders.
            val tracksHeaderAdapter = AudioBrowserV2HeaderAdapter(
                headerViewType = 11,
                onViewAll = { musicLibraryViewModel.openAllPopular() }
            )

            val categoriesAdapter = CollectionsAdapter(
                imageLoader = imageLoader,
                actionCallback = musicLibraryActionCallback
            )

            val categoriesHeaderAdapter = AudioBrowserV2HeaderAdapter(
                headerViewType = 12,
                onViewAll = { musicLibraryViewModel.openAllCategories() }
            )

            val genresAdapter = GenresAdapter(
                imageLoader = imageLoader,
                actionCallback = musicLibraryActionCallback
            )

            val genresHeaderAdapter = AudioBrowserV2HeaderAdapter(
                headerViewType = 13,
                onViewAll = { musicLibraryViewModel.openAllGenres() }
            )

            // Rebinds every row of the combined list so track rows already on screen pick up the
            // new favorite flag.
            musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { areFavoritesEnabled ->
                tracksAdapter.supportsFavorite = areFavoritesEnabled
                featuredRecycler.adapter?.notifyDataSetChanged()
            }

            // With isolation off, child adapters keep their own view type numbers and share the
            // holder pool; order here fixes the sections: tracks header at position 0, then
            // tracks, then playlists, then genres.
            featuredRecycler.adapter = ConcatAdapter(
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(false)
                    .build(),
                tracksHeaderAdapter, tracksAdapter,
                categoriesHeaderAdapter, categoriesAdapter,
                genresHeaderAdapter, genresAdapter,
            )
            // Without an item animator, the full rebinds and list submissions update rows without
            // change animations.
            featuredRecycler.itemAnimator = null

            featuredRecycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            featuredRecycler.addItemDecoration(HomeRecyclerItemDecorator(requireContext()))

            observeFeaturedData(
                tracksAdapter = tracksAdapter,
                collectionsAdapter = categoriesAdapter,
                genresAdapter = genresAdapter,
            )
        }
    }

    private fun observeFeaturedData(
        tracksAdapter: TracksAdapter,
        collectionsAdapter: CollectionsAdapter,
        genresAdapter: GenresAdapter
    ) {
        // Each emission replaces all three sections at once; submitList diffs each new list
        // against the one shown before.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) { homeData ->
            tracksAdapter.submitList(homeData.trendingTracks)
            collectionsAdapter.submitList(homeData.playlists)
            genresAdapter.submitList(homeData.genres)
        }

        // The spinner shows only for the First loading state; later loads keep the list visible
        // without it.
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { loadingStatus ->
            binding.progress.isVisible = (loadingStatus is AudioContentLoadingStatus.First)
        }

        // Example: a playing track at index 2 of the tracks list sits at layout position 3. With
        // no playing track, the index is -1; if the row is scrolled off screen, the holder is
        // null. In either case no row is updated.
        musicLibraryViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { progress ->
            val playbackTrackIndex = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            // The tracks header occupies the first position in the concatenated list
            val playbackTrackViewHolder =
                binding.featuredRecycler.findViewHolderForLayoutPosition(playbackTrackIndex + 1) as? TracksAdapter.TrackViewHolder
            if (playbackTrackIndex != -1 && playbackTrackViewHolder != null) {
                playbackTrackViewHolder.updatePlayingProgress(progress)
            }
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground, not only when the view is
     * destroyed.
     */
    override fun onPause() {
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        // Forces a fresh layout pass of the grid before the view model re-syncs favorite marks,
        // which may change track rows.
        binding.featuredRecycler.requestLayout()
        musicLibraryViewModel.syncFeaturedDataWithFavoriteTracks()
    }

    companion object {
        /**
         * Takes no arguments; everything the screen shows comes from the shared view model.
         */
        fun newInstance(): FeaturedMusicLibraryFragment = FeaturedMusicLibraryFragment()
    }
}
