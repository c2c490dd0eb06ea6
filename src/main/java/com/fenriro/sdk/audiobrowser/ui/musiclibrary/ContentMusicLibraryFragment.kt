/*
 * Shows one music-library screen whose content depends on the AudioContentAction passed in the
 * fragment arguments: a two-column grid of collections, a single-column list of genres, or a paged
 * track list for a category or for popular tracks. The action is read in onCreate. Once the view
 * exists, initView picks the adapter and layout manager, asks the view model to load data, and
 * binds the adapter to the view model's LiveData using the view lifecycle. Adapter callbacks send
 * taps back to the same view model, and onStart/onStop pass the fragment's visibility to it.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentContentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class ContentMusicLibraryFragment : Fragment(R.layout.fragment_content_music_library) {


    /**
     * Stays null until onCreate reads the arguments; a null or unknown action makes initView
     * throw.
     */
    private var action: AudioContentAction? = null

    /**
     * Koin's sharedViewModel scopes this to the host activity, so loaded data and playback state
     * are shared with other fragments of that activity.
     */
    internal val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    internal val binding: FragmentContentMusicLibraryBinding by viewBinding(FragmentContentMusicLibraryBinding::bind)

    /**
     * Built lazily with the activity's base context, so it must first be read while the fragment
     * is attached, as initView does.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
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

        // Genre taps go through openCategory, the same path as category taps.
        override fun onOpenGenre(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }

        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data)
        }

        // The tapped track is ignored; the view model cancels its current download.
        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }
    }


    private fun initView() {
        // Shadowing the property with a local val lets the subtypes smart-cast, so action.category
        // can be read in the OpenTracks branch.
        when (val action = action) {
            is AudioContentAction.OpenAllCategories -> {
                val adapter = CollectionsAdapter(
                    imageLoader,
                    musicLibraryActionCallback
                )
                binding.contentRecycler.adapter = adapter
                binding.contentRecycler.layoutManager =
                    GridLayoutManager(context, COLLECTION_COLUMNS_NUMBER)

                musicLibraryViewModel.getAllCollections()
                observeCategories(adapter)

                // Spacing is based on the grid's two columns.
                setAdditionalMargins(COLLECTION_COLUMNS_NUMBER)
            }
            is AudioContentAction.OpenAllGenres -> {
                val adapter = GenresAdapter(
                    imageLoader,
                    musicLibraryActionCallback
                )
                binding.contentRecycler.adapter = adapter
                binding.contentRecycler.layoutManager =
                    LinearLayoutManager(context)

                musicLibraryViewModel.getAllGenres()
                observeGenres(adapter)

                setAdditionalMargins(GENRE_COLUMNS_NUMBER)
            }
            is AudioContentAction.OpenTracks -> {
                // Loading starts before the adapter exists; results reach it through tracksData,
                // which observeTracks subscribes to below.
                musicLibraryViewModel.getTracks(action.category)

                val adapter = TracksAdapter(
                    imageLoader,
                    defaultBgResource = R.drawable.ic_music_library_track_default,
                    trackCallback = trackAdapterCallback,
                    durationFormatter = musicLibraryViewModel.durationFormatter,
                    supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
                    false,
                    onLoadMore = { musicLibraryViewModel.getMoreTracks() },
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )
                binding.contentRecycler.adapter = adapter
                binding.contentRecycler.layoutManager =
                    NoPredictiveAnimationsLinearLayoutManager(context)

                observeTracks(adapter)
            }
            is AudioContentAction.OpenAllPopular -> {
                // The first call asks for the first page; the adapter's load-more callback later
                // calls the same method without that flag to get further pages.
                musicLibraryViewModel.getAllTracks(loadFirstPage = true)
                val adapter = TracksAdapter(
                    imageLoader,
                    defaultBgResource = R.drawable.ic_music_library_track_default,
                    trackCallback = trackAdapterCallback,
                    durationFormatter = musicLibraryViewModel.durationFormatter,
                    supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
                    false,
                    onLoadMore = { musicLibraryViewModel.getAllTracks() },
                    onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
                )
                binding.contentRecycler.adapter = adapter
                binding.contentRecycler.layoutManager =
                    NoPredictiveAnimationsLinearLayoutManager(context)

                observeTracks(adapter)
            }
            else -> {
                // This also runs when the arguments held no action.
                throw IllegalArgumentException("Music Library has no such action")
            }
        }
        // Added for every branch, so in the track branches audioContentLoadingStatusData has two
        // observers: this one and the placeholder observer.
        observeProgress()
    }

    private fun observeCategories(adapter: CollectionsAdapter) {
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) { categories ->
            adapter.submitList(categories)
        }
    }

    private fun observeGenres(adapter: GenresAdapter) {
        // Genres are read from the same categoriesData as collections, so the branch chosen
        // decides which adapter shows it.
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) { categories ->
            adapter.submitList(categories)
        }
    }

    private fun observeProgress() {
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // Only the First loading status shows the full-screen spinner; later page loads are
            // shown through the adapter's placeholderState instead.
            binding.progressBar.visibility = if (it is AudioContentLoadingStatus.First) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun observeTracks(tracksAdapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { supportsFavorite ->
            tracksAdapter.supportsFavorite = supportsFavorite
        }
        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) { tracks ->
            tracksAdapter.showLoadMoreButton(musicLibraryViewModel.existsNextPage())
            tracksAdapter.submitList(tracks)
        }
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { loadingStatus ->
            tracksAdapter.placeholderState = loadingStatus
        }
        // Position updates go straight to the playing row's view holder instead of resubmitting
        // the list.
        musicLibraryViewModel.trackCurrentPosition.observe(viewLifecycleOwner) { position ->

            val playingTrackIndex =
                tracksAdapter.currentList.indexOfFirst { trackState -> trackState.isPlaying }

            // If the playing track is at index 3 but scrolled off screen, no holder is returned
            // and the update is dropped. With no playing track the index is -1, and the check
            // below skips it.
            val viewHolder =
                binding.contentRecycler.findViewHolderForLayoutPosition(playingTrackIndex)
            if (playingTrackIndex != -1 && viewHolder is TracksAdapter.TrackViewHolder) {
                viewHolder.updatePlayingProgress(position)
            }
        }
    }

    /**
     * Adds a decoration on each call; initView calls this once per view, on that view's recycler.
     */
    private fun setAdditionalMargins(columnsNumber: Int) {
        val marginPixels =
            resources.getDimensionPixelSize(R.dimen.music_library_content_recycler_margin)
        val decorator = RecyclerItemDecorator(marginPixels, columnsNumber)
        binding.contentRecycler.addItemDecoration(decorator)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading in onCreate makes the action available before onViewCreated calls initView.
        action = arguments?.getParcelable(ARG_ACTION)
    }

    override fun onStart() {
        super.onStart()
        // The view model is told when the screen becomes visible and when it stops being visible.
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so observers tied to viewLifecycleOwner are set up again
        // for each new view.
        initView()
    }

    companion object {
        private const val ARG_ACTION = "arg_action"

        /**
         * Columns for the collections grid; genres use one column in a linear list.
         */
        private const val COLLECTION_COLUMNS_NUMBER = 2
        private const val GENRE_COLUMNS_NUMBER = 1

        /**
         * Puts the action in the arguments Bundle so it survives fragment recreation and is read
         * back in onCreate.
         */
        @JvmStatic
        fun newInstance(action: AudioContentAction) =
            ContentMusicLibraryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ACTION, action)
                }
            }
    }
}
