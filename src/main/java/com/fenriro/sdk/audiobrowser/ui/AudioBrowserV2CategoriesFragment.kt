/*
 * Shows a two-column grid for one of two modes, chosen by the fragment arguments. When a category
 * is supplied, it lists that category's tags, and tapping a tag opens its tracks. When the
 * category is absent, it lists the categories of the required type, and tapping one opens a
 * playlist. Both modes ask the shared view model to load data and then render whatever its
 * playlistsData emits.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2CategoriesBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Music categories fragment
 */
class AudioBrowserV2CategoriesFragment : Fragment(R.layout.fragment_audio_browser_v2_categories) {

    private val binding by viewBinding(FragmentAudioBrowserV2CategoriesBinding::bind)
    /**
     * Scoped to the host activity, so playlistsData and navigation calls are shared with the
     * activity's other fragments.
     */
    private val viewModel by sharedViewModel<AudioBrowserV2ViewModel>()

    /**
     * Resolved from Koin with the activity's base context, so first access needs the fragment to
     * be attached.
     */
    private val imageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ImageLoader> { parametersOf(requireActivity().baseContext) }
    }

    /**
     * Null selects the type mode in onViewCreated.
     */
    private val category by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<AudioContentCategory>(ARG_CATEGORY)
    }

    /**
     * Read only in type mode; a missing argument or one that is not a Type throws
     * IllegalArgumentException on first access.
     */
    private val type by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(arguments?.getSerializable(ARG_TYPE) as? Type)
    }

    private fun initWithCategory() {
        SdkLogger.debug(TAG, "Categories: init with category = $category")

        // Shadows the lazy property with a non-null local; onViewCreated only calls this when the
        // category is present.
        val category = category ?: return

        // Each tapped tag is forwarded together with the enclosing category.
        val contentCategoryAdapter = ContentCategoryValueAdapter {
            viewModel.openTracksByTag(category = category, soundstripeTag = it)
        }

        binding.categoriesRecycler.apply {
            adapter = contentCategoryAdapter
            layoutManager = GridLayoutManager(requireContext(), COLUMNS_NUMBER)
            addItemDecoration(
                CategoryRecyclerItemDecorator(
                    resources.getDimensionPixelSize(R.dimen.soundstripe_category_outer_margin),
                    resources.getDimensionPixelSize(R.dimen.soundstripe_category_inner_margin),
                    COLUMNS_NUMBER
                )
            )
        }

        // Loading is keyed by the category's internalId, and the result arrives through
        // playlistsData below.
        viewModel.loadTags(category.internalId)

        viewModel.playlistsData.observe(viewLifecycleOwner) {
            contentCategoryAdapter.submitList(it)
            // The spinner stays visible while the list is null or empty, so an empty result keeps
            // it shown.
            binding.progress.isVisible = it.isNullOrEmpty()
        }
    }

    private fun initWithType() {
        SdkLogger.debug(TAG, "Categories: init with type = $type")

        val categoryAdapter = GridContentCategoryAdapter(
            imageLoader,
            R.drawable.bg_v2_artist
        ) { viewModel.openPlaylist(it) }

        binding.categoriesRecycler.apply {
            adapter = categoryAdapter
            layoutManager = GridLayoutManager(requireContext(), COLUMNS_NUMBER)
            addItemDecoration(
                GridRecyclerItemDecorator(
                    resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_side_margin),
                    COLUMNS_NUMBER
                )
            )
        }

        // The results are delivered through the same playlistsData LiveData that the category mode
        // observes.
        viewModel.loadCategoriesByType(type)

        viewModel.playlistsData.observe(viewLifecycleOwner) {
            categoryAdapter.submitList(it)
            binding.progress.isVisible = it.isNullOrEmpty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "Categories: onViewCreated")

        // Category takes precedence; type is used only when no category was passed.
        if (category == null) {
            initWithType()
        } else {
            initWithCategory()
        }
    }

    companion object {
        private const val TAG = "AudioBrowserV2"
        private const val COLUMNS_NUMBER = 2
        private const val ARG_CATEGORY = "category"
        private const val ARG_TYPE = "type"

        @JvmStatic
        fun newInstance(category: AudioContentCategory?, type: Type): AudioBrowserV2CategoriesFragment {
            val fragment = AudioBrowserV2CategoriesFragment()
            val args = Bundle()
            args.putParcelable(ARG_CATEGORY, category)
            args.putSerializable(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
