/*
 * Shows the music library screen, keeping a progress indicator up until the shared view model's
 * home data arrives and then revealing the content and, if enabled, a search button. onViewCreated
 * runs all setup: it requests featured data, observes it, and builds a swipe-disabled pager with
 * Featured plus optional Favorites and Recent pages. It also wires the search button and ties the
 * app bar's scroll flags to a tab scroll-state LiveData. The page-change callback registered
 * during setup is removed in onDestroyView, and onStart and onStop are forwarded to the view
 * model.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryMainBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.disableTooltips
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

internal class MusicLibraryMainFragment : Fragment(R.layout.fragment_music_library_main) {
    private val binding: FragmentMusicLibraryMainBinding by viewBinding(FragmentMusicLibraryMainBinding::bind)
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    private fun allowToDestroyUnusedFragments() {
        with(binding) {
            // One page on each side is kept alive; pages beyond that may be destroyed.
            musicLibraryViewPager.offscreenPageLimit = 1
            // ViewPager2 holds its pages in an internal RecyclerView as its first child; the safe
            // cast means nothing happens if that child is absent.
            if (musicLibraryViewPager.childCount > 0) {
                // Disable prefetching so pages outside the offscreen limit can be destroyed
                (musicLibraryViewPager.getChildAt(0) as? RecyclerView)?.let { rv ->
                    rv.layoutManager?.isItemPrefetchEnabled = false
                }
            }
        }
    }

    private fun initLayout() {
        // Runs on every emission, so the search button's visibility is re-read from the view model
        // each time data arrives.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) {
            binding.musicLibraryProgress.isVisible = false
            binding.searchButton.isVisible = musicLibraryViewModel.isSearchEnabled()
            binding.rootLayout.isVisible = true
        }
    }

    private fun initViews() {
        // The fetch is requested before observing, and it runs again whenever the view is
        // recreated.
        musicLibraryViewModel.getFeaturedData()
        initLayout()
        setupCategoriesViewPager()
        setupSearchView()
        setupTabs()
    }

    private fun setupCategoriesViewPager() {
        val viewPager: ViewPager2 = binding.musicLibraryViewPager
        // Swiping is off, so pages change only through tab taps.
        viewPager.isUserInputEnabled = false

        val adapter = MusicLibraryTabsAdapter(childFragmentManager, lifecycle)
        adapter.addFragment(FeaturedMusicLibraryFragment())

        val tabLabels = arrayListOf<String>()
        // Labels are added in the same order as the fragments, so tabLabels[position] matches
        // adapter position; e.g. favorites on and recent off gives [Featured, Favorites] for pages
        // 0 and 1.
        if (musicLibraryViewModel.isFavoritesEnabled() || musicLibraryViewModel.isRecentEnabled()) {
            tabLabels.add(getString(R.string.music_library_tab_featured))
            if (musicLibraryViewModel.isFavoritesEnabled()) {
                adapter.addFragment(FavoriteMusicLibraryFragment())
                tabLabels.add(getString(R.string.music_library_tab_favorites))
            }
            if (musicLibraryViewModel.isRecentEnabled()) {
                adapter.addFragment(RecentMusicLibraryFragment())
                tabLabels.add(getString(R.string.music_library_tab_recents))
            }

            // The adapter must be set before attach(), which fails on a pager without one.
            viewPager.adapter = adapter

            TabLayoutMediator(binding.musicLibraryTabs, viewPager, true, false) { tab, position ->
                tab.text = tabLabels[position]
            }.attach()
        } else {
            // Only the Featured page exists here, so the tab row is hidden.
            binding.musicLibraryTabs.isVisible = false
            viewPager.adapter = adapter
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        allowToDestroyUnusedFragments()
        binding.musicLibraryTabs.disableTooltips()
    }

    private fun setupSearchView() {
        binding.searchButton.setOneFirePerIntervalClickListener {
            // Playback and any track download are stopped before search opens.
            musicLibraryViewModel.stopPlayback()
            musicLibraryViewModel.cancelTrackDownloading()
            musicLibraryViewModel.openSearch()
        }
    }

    /**
     * Held as a field so the same instance can be unregistered in onDestroyView.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            SdkLogger.debug(TAG, "Music library page changed = $position")
            musicLibraryViewModel.cancelApplyingTrack()
        }
    }

    private fun setupTabs() {
        // true lets the tab area scroll away and collapse; false leaves only SNAP, and without
        // SCROLL the layout stays pinned.
        musicLibraryViewModel.musicLibraryTabsScrollState.observe(viewLifecycleOwner) { isEnabled ->
            binding.collapsingLayout.updateLayoutParams<AppBarLayout.LayoutParams> {
                scrollFlags = if (isEnabled) {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                } else {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.musicLibraryViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    companion object {
        private const val TAG = "MusicLibraryMain"

        /**
         * Takes no arguments, so no bundle is set.
         */
        @JvmStatic
        fun newInstance() = MusicLibraryMainFragment()
    }
}
