/*
 * Shows a tabbed media gallery: the tabs come from flags in GalleryPagerArgs, a sliding album list
 * sits above them, and a bottom strip shows the selected items. Selection state lives in
 * GalleryPagerViewModel. Child pages register through setCurrentPage, and the LiveData observers
 * in observeData push album and selection changes to them. Results leave through an
 * OnGalleryResultHandler found in onAttach: the next and autocut buttons send the selected source
 * URIs, openCamera sends a single Uri.EMPTY, and a back press that no page consumes sends an empty
 * list. onCreate hands mode and maxItems to the view model before any view setup runs, and
 * selections are saved in onPause and restored in onResume.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryPagerBinding
import com.fenriro.sdk.gallery.databinding.ViewAlbumsListBinding
import com.fenriro.sdk.gallery.ui.album.AlbumAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Outer container that makes separation between all kind of media content [MediaType] and managing tabs
 */
class GalleryPagerFragment : SdkBaseFragment(R.layout.fragment_gallery_pager), GalleryPagerCallback {

    private val binding by viewBinding(FragmentGalleryPagerBinding::bind)

    /**
     * Set in setupAlbumsListView and cleared after super.onDestroyView; the albumsListBinding
     * getter throws IllegalArgumentException when read outside that window.
     */
    private var _albumsListBinding: ViewAlbumsListBinding? = null
    private val albumsListBinding: ViewAlbumsListBinding
        get() = requireNotNull(_albumsListBinding)

    /**
     * Points at the page most recently passed to setCurrentPage; reads through currentPage are
     * null-safe, so callers silently skip work when no page is registered or it has been
     * collected.
     */
    private var _currentPage: WeakReference<GalleryPage>? = null
    private val currentPage: GalleryPage?
        get() = _currentPage?.get()

    private val galleryPagerViewModel: GalleryPagerViewModel by viewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Parsed on first access from the arguments bundle written by newInstance; throws if the
     * bundle or the EXTRA_ARGUMENTS entry is missing.
     */
    private val args: GalleryPagerArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryPagerArgs>(EXTRA_ARGUMENTS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Assigned in onAttach and reset in onDetach; while null, every result path (next, autocut,
     * camera, back) does nothing.
     */
    var resultHandler: OnGalleryResultHandler? = null
    /**
     * Insertion-ordered and free of duplicates, so re-registering a page does not add it twice;
     * every page here gets onRequestList when the album changes, and the set is emptied in
     * onDetach.
     */
    private val setOfPages = LinkedHashSet<GalleryPage>()

    /**
     * Built once per fragment and attached to whichever of the two selected-item lists the autocut
     * mode uses; tapping an item routes back through changeSelection to toggle it in the view
     * model.
     */
    private val selectedItemsAdapter: GallerySelectedItemsAdapter by lazy {
        val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))
        GallerySelectedItemsAdapter(
            imageLoader,
            durationFormatter,
            ::changeSelection
        )
    }

    /**
     * Enabled from creation. An open album list is closed first; otherwise the current page gets a
     * chance to consume the press, and only an explicit false from it ends the gallery. With no
     * current page the comparison is null == false, so nothing is reported.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (albumsListBinding.albumsParentView.isVisible) {
                hideAlbums()
            } else if (currentPage?.onHandleBackPressed() == false) {
                // Disabling hands later back presses to the dispatcher's other callbacks instead
                // of looping through this one.
                isEnabled = false
                val resultHandler = resultHandler
                resultHandler?.let {
                    it.handleGalleryResult(
                        args.mode,
                        emptyList()
                    )
                }
            }

            // Runs in every branch, so even a back press that only closes the album list drops the
            // whole selection.
            galleryPagerViewModel.clearSelectedItems()
        }
    }

    /**
     * Shared by both next buttons. Clicks are ignored while a preview runs; with minItems 2 and
     * one item selected, the snackbar appears and nothing is sent; with two or more, their URIs go
     * out under args.mode.
     */
    private val onNextButtonClick: (View) -> Unit = blockClicks@{
        if (galleryPagerViewModel.isPreviewInProgress()) {
            return@blockClicks
        } else {
            val selectedItems = galleryPagerViewModel.getSelectedItems()

            if (selectedItems.size < args.minItems) {
                showNotEnoughVideosSnackBar()
                return@blockClicks
            } else {
                resultHandler?.handleGalleryResult(args.mode, selectedItems.map { it.sourceUri })
            }
        }
    }

    override fun getViewsToApplyInsets() = sequenceOf(binding.galleryTitleViewContainer)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Prefers a parent fragment implementing the handler, then the host context; when neither
        // qualifies an error is logged and results are dropped.
        resultHandler = if (parentFragment is OnGalleryResultHandler) {
            parentFragment as OnGalleryResultHandler
        } else if (getContext() is OnGalleryResultHandler) {
            getContext() as OnGalleryResultHandler
        } else {
            if (getContext() == null) {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Fragment not attached to host"
                )
            } else {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Can not get " + OnGalleryResultHandler::class.java.simpleName + " callback"
                )
            }

            null
        }

        // Tied to this fragment's lifecycle, so the dispatcher only invokes the callback while the
        // fragment is started and removes it on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDetach() {
        super.onDetach()

        resultHandler = null
        // Pages are child fragments; clearing here keeps the set from holding them after the
        // fragment leaves its host.
        setOfPages.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onViewCreated, because the view setup asks the view model about autocut
        // support and selections under these arguments.
        galleryPagerViewModel.initArgs(
            args.mode,
            args.maxItems
        )
    }

    override fun onResume() {
        super.onResume()
        // Without media permissions the fragment schedules a pop of itself. Saved selections are
        // restored in both branches, pairing with saveSelectedItems in onPause.
        if (requireActivity().permissionsGranted(getPermissionsAllMediaStorage())) {
            galleryPagerViewModel.prepareMediaData(getAllMediaAlbumTitle())
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }

        galleryPagerViewModel.restoreSelectedItems()
    }

    override fun onPause() {
        // Saved before super.onPause so the state is captured while the fragment is still resumed;
        // onResume restores it.
        galleryPagerViewModel.saveSelectedItems()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the selected-items adapter and the album binding must exist before
        // observeData, since its observers submit lists to them and getAlbumsAdapter requires the
        // album binding.
        setupBottomViews()
        setupGalleryTypesViewPager()
        setupClickListeners()
        setupAlbumsListView()
        observeData()
        updateTitleMargin()
    }

    /**
     * The adapters, including the lazily built selectedItemsAdapter, outlive the view, so they are
     * detached from their RecyclerViews before the view is torn down; the album binding is
     * released only after that.
     */
    override fun onDestroyView() {
        binding.galleryViewPager.adapter = null
        albumsListBinding.albumsRecyclerView.adapter = null
        binding.selectedItemsAutoCutRecyclerView.adapter = null
        binding.selectedItemsRecyclerView.adapter = null
        super.onDestroyView()
        _albumsListBinding = null
    }

    /**
     * These three GalleryPagerCallback methods let pages read and change the selection without
     * touching the view model directly.
     */
    override fun changeSelection(item: GalleryResource) {
        galleryPagerViewModel.updateSelection(item)
    }

    override fun clearSelections(items: List<GalleryResource>?) {
        galleryPagerViewModel.clearSelections(items)
    }

    override fun isSelected(item: GalleryResource): Boolean {
        return galleryPagerViewModel.isSelected(item)
    }

    private fun setupBottomViews() {
        val imageLoader: ImageLoader by inject { parametersOf(this) }
        val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

        with(binding) {
            // Autocut mode shows a horizontal selected-items list and the autocut buttons;
            // otherwise the common button group and the plain selected-items list are used.
            if (galleryPagerViewModel.isAutoCutSupported()) {
                autocutGroup.isVisible = true
                selectedItemsAutoCutRecyclerView.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                selectedItemsAutoCutRecyclerView.adapter = selectedItemsAdapter

                // Stays registered for the view's lifetime and forwards the bottom panel height to
                // the current page after every layout, unlike the one-shot listener in
                // setCurrentPage.
                galleryNextParentView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    currentPage?.onHandleLayoutChanges(v.height)
                }
            } else {
                commonBottomButtonsGroup.isVisible = true
                selectedItemsRecyclerView.adapter = selectedItemsAdapter
            }
        }
    }

    private fun setupClickListeners() {
        with(binding) {
            galleryBackView.setOneFirePerIntervalClickListener {
                // Goes through the dispatcher so the back arrow follows exactly the same path as a
                // system back press in backPressedCallback.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }

            if (galleryPagerViewModel.isAutoCutSupported()) {
                // A plain click listener, not the one-fire-per-interval variant. It checks
                // minItems and then autoCutValidateDuration, and it always reports
                // OpenGalleryMode.AUTOCUT whatever args.mode holds.
                autocutButtonView.setOnClickListener(
                    blockClicks@{
                        if (galleryPagerViewModel.isPreviewInProgress()) {
                            return@blockClicks
                        } else {
                            val selectedItems = galleryPagerViewModel.getSelectedItems()
                            if (selectedItems.size < args.minItems) {
                                showNotEnoughVideosSnackBar()
                            } else {
                                if (galleryPagerViewModel.autoCutValidateDuration()) {
                                    resultHandler?.handleGalleryResult(
                                        OpenGalleryMode.AUTOCUT,
                                        selectedItems.map { it.sourceUri }
                                    )
                                } else {
                                    showAutoCutLongVideosSnackBar()
                                }
                            }
                        }
                    }
                )

                autocutNextButtonView.setOneFirePerIntervalClickListener { onNextButtonClick(it) }
            } else {
                galleryNextButtonView.setOneFirePerIntervalClickListener { onNextButtonClick(it) }
            }

            galleryTitleViewContainer.setOneFirePerIntervalClickListener {
                toggleAlbums()
            }
        }
    }

    private fun updateTitleMargin() {
        binding.galleryTitleView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            rightMargin = resources.getDimensionPixelSize(R.dimen.album_arrow_margin)
        }
    }

    private fun setupGalleryTypesViewPager() {
        with(binding) {
            // Order All, Video, Image defines page positions; setupPageTabsLabel reads the same
            // list back from the adapter, so tabs and pages stay aligned.
            val mediaTypes = ArrayList<MediaType>()

            if (args.supportsAllMedia) {
                mediaTypes.add(MediaType.All)
            }

            if (args.supportsVideo) {
                mediaTypes.add(MediaType.Video)
            }

            if (args.supportsImage) {
                mediaTypes.add(MediaType.Image)
            }

            galleryViewPager.adapter =
                GalleryPagerAdapter(args.mode, childFragmentManager, viewLifecycleOwner.lifecycle, mediaTypes.toList())
            setupPageTabs()

            // With only supportsVideo set there is a single Video page and the tab strip is
            // hidden; the strip shows for video plus image or for all media.
            galleryTabs.isVisible =
                ((args.supportsVideo && args.supportsImage) || args.supportsAllMedia)
        }
    }

    private fun setupPageTabs() {
        // The mediator asks setupPageTabsLabel for a label for each adapter position as tabs are
        // created.
        TabLayoutMediator(binding.galleryTabs, binding.galleryViewPager) { tab, position ->
            setupPageTabsLabel(tab, position)
        }.attach()
    }

    private fun setupPageTabsLabel(tab: TabLayout.Tab, position: Int) {
        // Falls back to an empty label when the pager has no GalleryPagerAdapter; an unsupported
        // MediaType makes getTabName throw.
        val tabName = getPagerAdapter()?.mediaTypes?.get(position)?.let { getTabName(it) } ?: ""

        tab.text = tabName
    }

    private fun setupAlbumsListView() {
        // Inflated and attached into the container right away; the binding is kept so it can be
        // released in onDestroyView.
        _albumsListBinding = ViewAlbumsListBinding.inflate(layoutInflater, binding.galleryAlbumsListContainer, true)
        with(albumsListBinding) {

            with(albumsParentView) {
                // Parks the list above its own top edge, e.g. a 600 px list gets translationY
                // -600. If no measured height exists yet, a one-shot layout listener applies the
                // offset after the first layout and then removes itself.
                if (isLaidOut && !isLayoutRequested) {
                    translationY = measuredHeight * -1f
                } else {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            view.translationY = view.measuredHeight * -1f
                        }
                    })
                }
            }

            with(albumsRecyclerView) {
                layoutManager = LinearLayoutManager(context)
                // Picking an album stores it in the view model and, since the list is open at that
                // moment, toggleAlbums closes it.
                adapter = AlbumAdapter(imageLoader) { album ->
                    galleryPagerViewModel.setAlbumSelected(album)
                    toggleAlbums()
                }
            }
        }
    }

    private fun observeData() {
        with(galleryPagerViewModel) {
            getAlbumsList().observe(viewLifecycleOwner) { albums ->
                getAlbumsAdapter()?.submitList(albums)
            }

            // An album change updates the title and asks every registered page, not only the
            // current one, to reload its list.
            selectedAlbum.observe(viewLifecycleOwner) { album ->
                binding.galleryTitleView.text = album.title
                setOfPages.forEach { it.onRequestList(album) }
            }

            // Only the current page is told about new selections here; other pages catch up when
            // setCurrentPage pushes the latest value to them.
            getSelectionsData().observe(viewLifecycleOwner) { items ->
                currentPage?.onUpdateSelections(items)

                updateSelection()
            }

            getSelectionErrorData().observe(viewLifecycleOwner) { message ->
                message?.getContentIfNotHandled()?.let {
                    val text = resources.getQuantityString(R.plurals.err_gallery_limit_selected, it, it)
                    showSnackBarAtBottom(text)
                }
            }
        }
    }

    private fun updateSelection() {
        val selectedItems = galleryPagerViewModel.getSelectedItems()
        val selectedItemsSize = selectedItems.size
        // Checks run in order, so an empty selection matches the first all() and counts as VIDEO;
        // one video with one image falls through to MIX.
        val selectionType = when {
            selectedItems.all { it is VideoGalleryResource } -> GalleryMediaType.VIDEO
            selectedItems.all { it is ImageGalleryResource } -> GalleryMediaType.IMAGE
            else -> GalleryMediaType.MIX
        }

        // With minItems 3 and two items selected this is false, which leaves the next buttons and
        // the back icon deactivated.
        val enableNextBtn = selectedItemsSize >= args.minItems

        updateSelectionDescription(selectedItemsSize, selectionType)
        updateNextButtonVisibility(enableNextBtn)
        switchBackIcon(enableNextBtn)

        updateSelectedItemsList(selectedItems)
    }

    private fun updateSelectedItemsList(selectedItemsList: List<GalleryResource>) {
        with(binding) {
            val recyclerView = if (galleryPagerViewModel.isAutoCutSupported()) {
                selectedItemsAutoCutRecyclerView
            } else {
                selectedItemsRecyclerView
            }

            // A fresh copy gives the adapter's diffing a list distinct from the view model's. The
            // scroll waits for submitList's commit callback and happens only when the list grew:
            // going from 2 to 3 items scrolls to position 2.
            val itemsCopy = ArrayList(selectedItemsList)
            val scrollToEnd = selectedItemsList.size > selectedItemsAdapter.currentList.size
            selectedItemsAdapter.submitList(itemsCopy) {
                if (scrollToEnd) {
                    recyclerView.scrollToPosition(itemsCopy.size - 1)
                }
            }

            if (!galleryPagerViewModel.isAutoCutSupported()) {
                // Outside autocut mode, the description and the item list trade places;
                // isInvisible keeps the hidden view's space so the bar height stays stable.
                if (selectedItemsList.isEmpty()) {
                    selectedItemsRecyclerView.isInvisible = true
                    gallerySelectionDescription.isVisible = true
                } else {
                    gallerySelectionDescription.isInvisible = true
                    selectedItemsRecyclerView.isVisible = true
                }
            }
        }
    }

    private fun switchBackIcon(hasSelection: Boolean) {
        // The activated state is what switches the back icon's look when enough items are
        // selected; showAlbums forces it off and hideAlbums recomputes it.
        binding.galleryBackView.isActivated = hasSelection
    }

    private fun updateNextButtonVisibility(hasSelection: Boolean) {
        with(binding) {
            if (galleryPagerViewModel.isAutoCutSupported()) {
                autocutNextButtonView.isActivated = hasSelection
                autocutButtonView.isActivated = hasSelection
            } else {
                galleryNextButtonView.isActivated = hasSelection
            }
        }
    }

    private fun updateSelectionDescription(selectionSize: Int, mediaType: GalleryMediaType) {
        with(binding) {
            if (galleryPagerViewModel.isAutoCutSupported()) {
                // With nothing selected the plain next label is used; otherwise the count is
                // formatted into it, e.g. 4 selected gives the amount variant with 4.
                if (selectionSize == 0) {
                    autocutNextButtonView.setText(R.string.gallery_next)
                } else {
                    autocutNextButtonView.text = getString(R.string.gallery_next_amount, selectionSize)
                }
            }
        }
    }

    override fun openCamera() {
        val resultHandler = resultHandler
        // Reports a one-element list holding Uri.EMPTY under args.mode instead of any selected
        // media.
        resultHandler?.handleGalleryResult(
            args.mode,
            listOf(Uri.EMPTY)
        )
    }

    /**
     * Registers the page and makes it current, then brings it up to date: current album, the
     * bottom panel height (now, or after the next layout through a one-shot listener), and the
     * latest selections the selection observer only sends to the current page.
     */
    override fun setCurrentPage(page: GalleryPage) {
        setOfPages.add(page)
        _currentPage = WeakReference(page)

        with(galleryPagerViewModel) {
            selectedAlbum.value?.let {
                currentPage?.onRequestList(it)
            }
        }

        with(binding.galleryNextParentView) {
            if (isLaidOut && !isLayoutRequested) {
                currentPage?.onHandleLayoutChanges(height)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        currentPage?.onHandleLayoutChanges(view.height)
                    }
                })
            }
        }

        galleryPagerViewModel.getSelectionsData().value?.let { items ->
            currentPage?.onUpdateSelections(items)
        }
    }

    private fun getPagerAdapter(): GalleryPagerAdapter? {
        // Returns null rather than throwing when the pager has no adapter or another adapter type.
        return binding.galleryViewPager.adapter as? GalleryPagerAdapter
    }

    private fun getAlbumsAdapter(): AlbumAdapter? {
        // Still throws through albumsListBinding if called after onDestroyView released the album
        // binding.
        return albumsListBinding.albumsRecyclerView.adapter as? AlbumAdapter
    }

    private fun getAllMediaAlbumTitle(): String {
        return resources.getString(R.string.gallery_album_all_media)
    }

    private fun toggleAlbums() {
        // Visibility is the open flag: showAlbums sets it in its first animation callback and
        // hideAlbums clears it in its last.
        if (albumsListBinding.albumsParentView.isVisible) {
            hideAlbums()
        } else {
            showAlbums()
        }
    }

    private fun hideAlbums() {
        with(binding) {
            // Same threshold as updateSelection, restoring the back icon state that showAlbums
            // turned off.
            switchBackIcon(galleryPagerViewModel.getSelectedItems().size >= args.minItems)

            galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_down)

            // Slides the list up over 250 ms; the view is hidden once the slide ends, and both
            // callbacks make the title tappable again.
            albumsListBinding.albumsParentView.shiftToTopAnimator().animate(
                250L,
                {
                    galleryTitleViewContainer.isClickable = true
                },
                {
                    albumsListBinding.albumsParentView.isVisible = false
                    galleryTitleViewContainer.isClickable = true
                }
            )
        }
    }

    private fun showAlbums() {
        with(binding) {
            // The back icon is shown as not activated while the album list is open, whatever the
            // selection holds.
            switchBackIcon(false)

            // Asks the view model to prepare albums; the result reaches the adapter through the
            // getAlbumsList observer.
            galleryPagerViewModel.prepareAlbums()

            galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_up)

            // The list becomes visible before it slides down. The title stops taking clicks in
            // both callbacks, so the open list is closed by picking an album or by a back press.
            albumsListBinding.albumsParentView.shiftToBottomAnimator().animate(
                250L,
                {
                    albumsListBinding.albumsParentView.isVisible = true
                    galleryTitleViewContainer.isClickable = false
                },
                {
                    galleryTitleViewContainer.isClickable = false
                }
            )
        }
    }

    /**
     * Only the three media types used in setupGalleryTypesViewPager are valid; any other value
     * throws.
     */
    private fun getTabName(mediaType: MediaType) = when (mediaType) {
        MediaType.All -> getString(R.string.gallery_tab_title_all)
        MediaType.Image -> getString(R.string.gallery_tab_title_image)
        MediaType.Video -> getString(R.string.gallery_tab_title_video)
        else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
    }

    private fun showAutoCutLongVideosSnackBar() {
        // The message embeds the view model's maximum video duration in seconds.
        val text = resources.getString(
            R.string.auto_cut_length,
            galleryPagerViewModel.getMaxVideoDurationInSeconds()
        )
        showSnackBarAtBottom(text)
    }

    private fun showNotEnoughVideosSnackBar() {
        // The plural form is chosen by minItems and formatted with it, so minItems 2 yields the
        // plural text with 2 inserted.
        val text =
            String.format(
                requireContext().resources.getQuantityText(
                    R.plurals.gallery_choose_at_least, args.minItems,
                ).toString(), args.minItems
            )
        showSnackBarAtBottom(text)
    }

    private fun showSnackBarAtBottom(text: String) {
        showSnackbar(binding.galleryAlbumsListContainer, text, 0)
    }

    /**
     * newInstance stores the args under EXTRA_ARGUMENTS, the same key the lazy args property reads
     * back.
     */
    companion object {
        const val TAG = "GalleryContainer"
        const val EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS"

        fun newInstance(args: GalleryPagerArgs) = GalleryPagerFragment().apply {
            arguments = bundleOf(EXTRA_ARGUMENTS to args)
        }
    }
}
