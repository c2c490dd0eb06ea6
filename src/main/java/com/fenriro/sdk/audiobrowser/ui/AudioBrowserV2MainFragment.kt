/*
 * Builds the audio browser's main page as one RecyclerView driven by a single ConcatAdapter, with
 * artist, playlist, category and trending-track sections, each under its own header. Options from
 * the shared view model decide which sections appear and in what order, and are read once.
 * Adapters are created lazily and are first touched in onViewCreated. LiveData observers tied to
 * the view lifecycle push lists into the adapters, show or hide the progress indicator, and update
 * the progress of the playing track's row. Item clicks in the artist, playlist and category
 * sections all pass through one OneTimeCaller.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2MainBinding
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.AudioBrowserV2HeaderAdapter
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.OneTimeCaller
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class AudioBrowserV2MainFragment : Fragment(R.layout.fragment_audio_browser_v2_main) {

    private val binding by viewBinding(FragmentAudioBrowserV2MainBinding::bind)

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments in the same
     * activity see the same state.
     */
    private val viewModel: AudioBrowserV2ViewModel by sharedViewModel()

    /**
     * Resolved on first use, and requireActivity throws if the fragment is not attached at that
     * point.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val artistsHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(17, true, false, true) {
            viewModel.openAllArtists()
        }
    }

    /**
     * The oneTimeCaller is shared with the playlist and category adapters, so taps in all three
     * sections pass through the same gate.
     */
    private val artistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlaylistAdapter(imageLoader, R.drawable.bg_v2_artist) {
            oneTimeCaller.handle {
                viewModel.openPlaylist(it)
            }
        }
    }

    /**
     * requireContext makes this valid only once the fragment is attached; it is first reached
     * through concatAdapter in onViewCreated.
     */
    private val horizontalArtistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HorizontalConcatAdapter(requireContext(), artistsAdapter, 1000)
    }

    private val playlistsHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(14, true, false, true) {
            viewModel.openAllPlaylists()
        }
    }

    /**
     * This is initialised eagerly, while the adapters that use it are lazy, and it is only read
     * when a click lambda runs.
     */
    private val oneTimeCaller = OneTimeCaller(500)

    private val playlistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlaylistAdapter(imageLoader, R.drawable.ic_music_library_track_default) {
            oneTimeCaller.handle {
                viewModel.openPlaylist(it)
            }
        }
    }

    private val horizontalPlaylistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HorizontalConcatAdapter(requireContext(), playlistsAdapter, 2000)
    }

    private val categoriesHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // The category header is given an empty click action.
        AudioBrowserV2HeaderAdapter(15, false, false, true) {}
    }

    private val categoriesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CategoryAdapter {
            oneTimeCaller.handle {
                viewModel.openCategory(it)
            }
        }
    }

    private val gridCategoryConcatAdapter by lazy(LazyThreadSafetyMode.NONE) {
        GridConcatAdapter(categoriesAdapter)
    }

    /**
     * The view model's callback and duration formatter are read once, when the adapter is created.
     */
    private val trendingTacksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = viewModel.provideDefaultTrackImageResource(),
            trackCallback = viewModel.trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            supportsFavorite = false,
            useBrandedColors = false
        )
    }

    private val trendingTracksHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(16, true, false, true) {
            viewModel.openAllTrendingTracks()
        }
    }

    /**
     * This is computed once per fragment instance, so the adapter order, the item decorator and
     * the registered observers all follow the same options.
     */
    private val mainContentOptions by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.buildMainContentOptions()
    }

    /**
     * For example, with artists on, playlists off and categories not on top, the order is artist
     * header, artists, category header, categories, tracks header, tracks: six adapters. The
     * tracks adapter is always last, which the position lookup in handleMainContent relies on.
     * With view-type isolation off, child view type ids are used as-is, so they must not clash
     * across adapters.
     */
    private val concatAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val wrappedAdapters = mutableListOf<RecyclerView.Adapter<*>>().apply {
            if (mainContentOptions.includeArtists) {
                add(artistsHeaderAdapter)
                add(horizontalArtistsAdapter)
            }
            if (mainContentOptions.includePlaylists) {
                add(playlistsHeaderAdapter)
                add(horizontalPlaylistsAdapter)
            }
        }
        if (mainContentOptions.categoriesOnTop) {
            ConcatAdapter(
                ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(),
                categoriesHeaderAdapter,
                gridCategoryConcatAdapter,
                *wrappedAdapters.toTypedArray(),
                trendingTracksHeaderAdapter,
                trendingTacksAdapter
            )
        } else {
            ConcatAdapter(
                ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(),
                *wrappedAdapters.toTypedArray(),
                categoriesHeaderAdapter,
                gridCategoryConcatAdapter,
                trendingTracksHeaderAdapter,
                trendingTacksAdapter
            )
        }
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debug("AudioBrowserV2", "Main: onStart")
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        SdkLogger.debug("AudioBrowserV2", "Main: onStop")
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug("AudioBrowserV2", "Main: onViewCreated")
        with(binding) {
            // Playback is stopped and any track download is cancelled before search opens.
            searchButton.setOneFirePerIntervalClickListener {
                viewModel.stopPlayback()
                viewModel.cancelTrackDownloading()
                viewModel.openSearch()
            }
        }
        with(binding.mainRecycler) {
            adapter = concatAdapter
            layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
            // The item animator is removed, so list changes are applied without animation.
            itemAnimator = null
            // The decorator receives categoriesOnTop so that its spacing follows the section order
            // chosen above.
            addItemDecoration(
                AudioBrowserV2MainPageItemDecorator(
                    context,
                    mainContentOptions.categoriesOnTop
                )
            )
        }
        handleMainContent()
    }

    private fun handleMainContent() {
        // Observers are registered only for the sections that were added to concatAdapter.
        if (mainContentOptions.includeArtists) {
            viewModel.mainPageArtistsData.observe(viewLifecycleOwner) { artists ->
                artistsAdapter.submitList(artists)
            }
        }
        if (mainContentOptions.includePlaylists) {
            viewModel.mainPagePlaylistsData.observe(viewLifecycleOwner) { playlists ->
                playlistsAdapter.submitList(playlists)
            }
        }
        viewModel.mainPageTracksData.observe(viewLifecycleOwner) { tracks ->
            trendingTacksAdapter.submitList(tracks)
        }
        // The categories are a fixed list built from resources, submitted once rather than
        // observed.
        categoriesAdapter.submitList(viewModel.providePredefinedCategories(resources))
        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { status ->
            SdkLogger.debug("AudioBrowserV2", "Received loading status = $status")
            // The spinner shows only for the First loading status and hides for every other
            // status.
            binding.progress.isVisible = status is AudioContentLoadingStatus.First
        }
        // Every adapter before the tracks contributes one item, so the count gives the first track's position
        val adaptersOffset = concatAdapter.adapters.size
        // Example: with six adapters and the playing track at index 2, the lookup goes to position
        // 6 + 2 - 1 = 7, because the five single-item adapters fill positions 0–4 and the tracks
        // begin at 5.
        viewModel.trackCurrentPosition.observe(viewLifecycleOwner) { position ->
            val playingTrackIndex = trendingTacksAdapter.currentList.indexOfFirst {
                it.isPlaying
            }
            val holder = binding.mainRecycler
                .findViewHolderForLayoutPosition(adaptersOffset + playingTrackIndex - 1)
                    as? TracksAdapter.TrackViewHolder
            // If no track is playing, or its row is off-screen and so has no holder, nothing is
            // updated.
            if (playingTrackIndex != -1 && holder != null) {
                holder.updatePlayingProgress(position)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): AudioBrowserV2MainFragment {
            return AudioBrowserV2MainFragment()
        }
    }
}
