/*
 * Shows a paged track list for an optional category and tag, backed by a view model scoped to the
 * hosting activity. onViewCreated attaches the adapter, requests the first page, then observes the
 * view model's LiveData. The track list feeds the adapter, the loading status drives the spinner
 * and the adapter placeholder, and playback position updates the playing row. Later pages are
 * requested by the adapter through a callback, and onStart and onStop are forwarded to the view
 * model.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2TracksBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class AudioBrowserV2TracksFragment : Fragment(R.layout.fragment_audio_browser_v2_tracks) {

    companion object {

        private const val ARG_CATEGORY = "category"
        private const val ARG_TAG = "tag"
        private const val TAG = "AudioBrowserV2Tracks"

        /**
         * Arguments are written only when category is non-null, so a tag passed without a category
         * is dropped and both lazy reads below return null.
         */
        fun newInstance(category: AudioContentCategory? = null,
                        tag: AudioContentCategory? = null): AudioBrowserV2TracksFragment {
            return AudioBrowserV2TracksFragment().also { fragment ->
                if (category != null) {
                    fragment.arguments = Bundle().apply {
                        putParcelable(ARG_CATEGORY, category)
                        putParcelable(ARG_TAG, tag)
                    }
                }
            }
        }
    }

    /**
     * Scoped to the activity, so other fragments in it share the same track list and loading
     * state.
     */
    private val viewModel: AudioBrowserV2ViewModel by sharedViewModel()
    private val imageLoader: ImageLoader by inject(
        parameters = {
            parametersOf(
                requireActivity().baseContext,
            )
        },
    )
    private val binding: FragmentAudioBrowserV2TracksBinding by viewBinding(FragmentAudioBrowserV2TracksBinding::bind)

    private val category: AudioContentCategory? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(ARG_CATEGORY)
    }

    private val tagCategory: AudioContentCategory? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(ARG_TAG)
    }

    /**
     * Built on first access in onViewCreated. The first callback requests tracks with false, where
     * onViewCreated passes true, reusing the same category and tag id; the second lets the view
     * model set up the load-more button.
     */
    private val tracksAdapter: TracksAdapter
            by lazy(LazyThreadSafetyMode.NONE) {
                TracksAdapter(
                    imageLoader,
                    viewModel.provideDefaultTrackImageResource(),
                    viewModel.trackAdapterCallback,
                    viewModel.durationFormatter,
                    false,
                    true,
                    false,
                    false,
                    {
                        viewModel.loadTracks(false, category, tagCategory?.internalId)
                    },
                    {
                        viewModel.setupLoadMoreButton()
                    }
                )
            }

    private fun observeFeaturedData() {
        viewModel.tracksData.observe(viewLifecycleOwner) { items ->
            tracksAdapter.submitList(items)
            // The load-more button is refreshed only for a non-empty list; an empty list leaves it
            // as it was.
            if (items.isNotEmpty()) {
                val hasMorePages = viewModel.existsNextPage()
                tracksAdapter.showLoadMoreButton(hasMorePages)
            }
        }

        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // The spinner shows only for First; every status, including First, is also passed to
            // the adapter as its placeholder state.
            binding.progress.isVisible = it is AudioContentLoadingStatus.First
            tracksAdapter.placeholderState = it
        }

        viewModel.trackCurrentPosition.observe(viewLifecycleOwner) {
            // indexOfFirst gives -1 when nothing is playing, which equals RecyclerView.NO_POSITION
            // and is rejected below.
            val playingItemPosition = tracksAdapter.currentList.indexOfFirst { track ->
                (track as AudioContent.TrackState).isPlaying
            }
            val holder =
                binding.featuredRecycler.findViewHolderForLayoutPosition(playingItemPosition)
                    as? TracksAdapter.TrackViewHolder
            if (playingItemPosition != RecyclerView.NO_POSITION && holder != null) {
                holder.updatePlayingProgress(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug("AudioBrowserV2", "Tracks: onViewCreated")


        // The adapter is attached before loadTracks and the observers run, so the first emitted
        // list has a target.
        binding.featuredRecycler.run {
            adapter = tracksAdapter
            layoutManager = NoPredictiveAnimationsLinearLayoutManager(this@AudioBrowserV2TracksFragment.context)
        }

        // Observers are bound to viewLifecycleOwner, so they are dropped with the view and added
        // again on the next onViewCreated.
        viewModel.loadTracks(true, category, tagCategory?.internalId)
        observeFeaturedData()
    }
}
