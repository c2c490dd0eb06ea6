/*
 * A grid fragment that lists gallery media of a single media type and sends selection, camera and
 * clear-selection actions to a GalleryPagerCallback taken from the parent fragment or the host
 * context. A call to onRequestList asks GalleryViewModel to load an album. The result comes back
 * through the galleryResources LiveData and either fills the adapter or shows the empty view, and
 * the scroll listener asks the view model to validate whatever rows are on screen. A long press
 * plays a short scale animation and then adds a PreviewFragment to the activity. A selection
 * change made in that preview returns as a fragment result keyed by media type. The callback is
 * held from onAttach to onDetach, and members that go through binding or adapter need a live view,
 * between onViewCreated and onDestroyView.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryBinding
import com.fenriro.sdk.gallery.ui.preview.PreviewArgs
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewResult
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class GalleryFragment : SdkBaseFragment(R.layout.fragment_gallery), GalleryPage {

    companion object {
        /**
         * Used for each half of the press animation, so one press animates for about twice this
         * long.
         */
        private const val CLICK_DURATION_MS = 150L
        const val EXTRA_GALLERY_ARGS = "GALLERY_ARGS"
        private const val TAG = "GalleryFragment"

        /**
         * The args must be stored under EXTRA_GALLERY_ARGS, because galleryArgs reads them back
         * from that key and throws IllegalArgumentException when they are missing.
         */
        fun newInstance(args: GalleryArgs) =
            GalleryFragment().apply {
                arguments = bundleOf(EXTRA_GALLERY_ARGS to args)
            }
    }

    /**
     * Stays null when neither the parent fragment nor the context implements the interface. Every
     * forwarding call then becomes a silent no-op through the safe calls.
     */
    private var galleryPagerCallback: GalleryPagerCallback? = null

    private val galleryViewModel: GalleryViewModel by viewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this@GalleryFragment) }
    private val durationFormatter: DurationFormatter by inject(qualifier = named("galleryDurationFormatter"))
    /**
     * This is unsynchronized and resolved on first use, so a fragment built without the args
     * bundle fails at its first access here rather than at creation.
     */
    private val galleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryArgs>(EXTRA_GALLERY_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val galleryMediaType by lazy(LazyThreadSafetyMode.NONE) {
        galleryArgs.galleryMediaType
    }
    private val binding: FragmentGalleryBinding by viewBinding(FragmentGalleryBinding::bind)

    // Validates the visible resources when scrolling stops or settles
    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starting from DRAGGING means a first DRAGGING report is ignored. Any repeated report
             * of the same state returns early, so validation runs once per change into IDLE or
             * SETTLING.
             */
            var state = RecyclerView.SCROLL_STATE_DRAGGING
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == state) return

                state = newState

                when (newState) {
                    // The cast relies on the GridLayoutManager set in onViewCreated. For example,
                    // rows showing items 8 through 19 give validateResources(8..19).
                    RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_SETTLING -> {
                        val layoutManager: GridLayoutManager =
                            recyclerView.layoutManager as GridLayoutManager
                        val visibleRange = layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()

                        // Both ends are NO_POSITION when nothing is laid out, such as for an empty
                        // list, and then validation is skipped.
                        if (visibleRange.first != RecyclerView.NO_POSITION && visibleRange.last != RecyclerView.NO_POSITION) {
                            galleryViewModel.validateResources(visibleRange)
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast runs on every access and fails once onDestroyView has set the adapter to null.
     */
    private val adapter: GalleryAdapter
        get() = binding.galleryRecyclerView.adapter as GalleryAdapter

    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf()

    /**
     * Both click paths pass through here, so only VALID_FILE resources reach block. Broken and
     * unsupported files show a snackbar instead, CAMERA opens the camera through the pager
     * callback, and any other result does nothing.
     */
    private fun handleValidResource(res: GalleryResource, block: (GalleryResource) -> Unit) {
        when (res.validationResult) {
            MediaValidationResultType.VALID_FILE -> block(res)
            MediaValidationResultType.BROKEN_FILE -> showSnackbar(
                binding.galleryParentView, getString(R.string.err_gallery_broken_file)
            )

            MediaValidationResultType.UNSUPPORTED_FORMAT -> showSnackbar(
                binding.galleryParentView, getString(R.string.err_gallery_not_supported_file)
            )
            MediaValidationResultType.CAMERA -> galleryPagerCallback?.openCamera()

            else -> { /* no-op */ }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so a pager fragment wins over an
        // activity that also implements the interface.
        galleryPagerCallback = when {
            parentFragment is GalleryPagerCallback -> parentFragment as GalleryPagerCallback
            this.context is GalleryPagerCallback -> this.context as GalleryPagerCallback
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get ${GalleryPagerCallback::class.java.simpleName} callback")
                }
                null
            }
        }
    }

    override fun onDestroyView() {
        // The lazy listener instance outlives the view and is added again to the new RecyclerView
        // in onViewCreated. It is detached from the old view here while binding can still reach
        // it.
        binding.galleryRecyclerView.removeOnScrollListener(galleryScrollListener)
        binding.galleryRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        galleryPagerCallback = null
    }

    override fun onHandleBackPressed(): Boolean {
        return when {
            // While a preview is starting or showing, back presses are consumed and ignored.
            // Otherwise an existing selection is cleared and the press is consumed, and false
            // leaves the press to the caller.
            galleryViewModel.isPreviewInProgress() -> true
            adapter.hasSelection -> {
                galleryPagerCallback?.clearSelections()
                true
            }

            else -> false
        }
    }

    override fun onHandleLayoutChanges(bottomPadding: Int) {
        // Bottom padding is rebuilt from paddingTop rather than from the current bottom, so
        // repeated calls don't pile up. With top 8 and bottomPadding 56, the bottom becomes 64.
        binding.galleryRecyclerView.setPadding(
            binding.galleryRecyclerView.paddingLeft,
            binding.galleryRecyclerView.paddingTop,
            binding.galleryRecyclerView.paddingRight,
            binding.galleryRecyclerView.paddingTop + bottomPadding
        )
    }

    override fun onRequestList(selectedAlbum: Album) {
        // Nothing is returned here; the loaded list arrives later through observeGalleryResources.
        galleryViewModel.loadMediaFromGallery(galleryArgs.mode, galleryMediaType, selectedAlbum)
    }

    override fun onResume() {
        super.onResume()
        // Registers this page again on every resume, so the pager sends later calls to the page
        // currently showing.
        galleryPagerCallback?.setCurrentPage(this)
    }

    override fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>) {
        adapter.updateSelection(selectedItems.toMutableList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated = ${galleryArgs.mode}")

        // The column count comes from a theme attribute. It sets the grid width and is also passed
        // to the view model as the validation chunk size.
        val columns = requireActivity().getColumnsNumber(R.attr.galleryColumnsNumber)
        binding.galleryRecyclerView.apply {
            layoutManager = GridLayoutManager(context, columns)
            adapter = provideGalleryAdapter()
            addOnScrollListener(galleryScrollListener)
        }
        galleryViewModel.setSizeOfValidationChunk(columns)

        observeGalleryResources()
        listenPreviewResult()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs after onViewCreated, so the adapter that showSerialNumbers reaches is already
        // set.
        invalidateState()
    }

    private fun invalidateState() {
        showSerialNumbers()
    }

    /**
     * The listener goes on the activity's fragment manager because showPreview adds the preview
     * there. Tying it to viewLifecycleOwner drops it together with the view.
     */
    private fun listenPreviewResult() {
        requireActivity().supportFragmentManager
            .setFragmentResultListener(
                previewRequestKey,
                viewLifecycleOwner
            ) { _, args ->
                val result = args.getParcelable<PreviewResult>("KEY_PREVIEW_RESULT")
                // Only a reported selection change acts. The resource is matched by sourceUri in
                // the full list, and nothing happens if it is no longer listed.
                if (result != null && result.selectionChanged) {
                    val res = galleryViewModel.allGalleryResources.find { it.sourceUri == result.uri }
                        ?: return@setFragmentResultListener
                    galleryPagerCallback?.changeSelection(res)
                }
            }
    }

    /**
     * The media type makes the key distinct per page, so each page receives only the preview
     * results it requested itself.
     */
    private val previewRequestKey: String
        get() = "PREVIEW_REQUEST_" + galleryArgs.galleryMediaType

    private fun observeGalleryResources() {
        galleryViewModel.galleryResources.nonNull().observe(viewLifecycleOwner) { result ->
            when (result) {
                is GalleryViewModel.GalleryResult.Empty -> onEmptyGallery()
                is GalleryViewModel.GalleryResult.Content -> onGalleryResourcesReady(result.isAlbumChanged, result.galleryResources)
                else -> { /* Do nothing */
                }
            }
        }
    }

    private fun onEmptyGallery() {
        binding.loadingTrobber.visibility = View.GONE
        binding.galleryRecyclerView.visibility = View.GONE
        binding.galleryEmptyView.visibility = View.VISIBLE

        binding.galleryEmptyTitleView.text = getString(R.string.gallery_empty_media_list)
    }

    private fun onGalleryResourcesReady(
        isAlbumChanged: Boolean,
        galleryResources: List<GalleryResource>
    ) {
        binding.loadingTrobber.visibility = View.GONE
        // Resources dropped by the latest load are removed from the selections before the new list
        // is shown.
        galleryViewModel.removedGalleryResources.takeIf { it.isNotEmpty() }?.let {
            galleryPagerCallback?.clearSelections(it)
        }
        // Scrolling inside the commit callback waits until the diff has been applied, and it
        // scrolls to the top only when the album changed.
        adapter.submitList(galleryResources) {
            if (isAlbumChanged) {
                scrollRecyclerViewToTop()
            }
        }
        binding.galleryRecyclerView.visibility = View.VISIBLE
        binding.galleryEmptyView.visibility = View.GONE
    }

    private fun performClickAnimation(
        view: View,
        scaleFactor: Float,
        doInTheMiddle: () -> Unit,
        doOnEnd: () -> Unit
    ) {
        // Do small scale down when user click on the thumbnail
        view.animate()
            .setDuration(CLICK_DURATION_MS)
            .scaleX(scaleFactor)
            .scaleY(scaleFactor)
            .withEndAction {
                // Do small scale up when user click on the thumbnail
                doInTheMiddle()
                // The second half restores full scale, and doInTheMiddle has already run between
                // the two halves.
                view.animate()
                    .setDuration(CLICK_DURATION_MS)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction {
                        doOnEnd()
                    }
            }
    }

    private fun provideGalleryAdapter() = GalleryAdapter(
        imageLoader, durationFormatter,
        clickCallback = { galleryResource ->
            handleValidResource(galleryResource) { res ->
                galleryPagerCallback?.changeSelection(res)
            }
        },
        longClickCallback = { view, galleryResource ->
            if (!galleryViewModel.isPreviewInProgress()) {
                // startPreview runs before the animation, so further long presses and back presses
                // are ignored until the preview ends.
                handleValidResource(galleryResource) { res ->
                    galleryViewModel.startPreview()
                    // The screen location is read after the animation has restored full scale. The
                    // Rect holds x and y in left and top but the view's width and height in right
                    // and bottom, so a 240 by 240 thumbnail at (120, 640) gives Rect(120, 640,
                    // 240, 240).
                    performClickAnimation(
                        view, 0.95f,
                        doInTheMiddle = { galleryViewModel.vibrate() },
                        doOnEnd = {
                            IntArray(2)
                                .also { view.getLocationOnScreen(it) }
                                .let { location ->
                                    showPreview(
                                        PreviewArgs(
                                            requestKey = previewRequestKey,
                                            isSelected = galleryPagerCallback?.isSelected(res) ?: false,
                                            uri = galleryResource.sourceUri,
                                            mediaSize = galleryViewModel.getMediaSize(galleryResource),
                                            isVideo = galleryResource is VideoGalleryResource,
                                            thumbPos = Rect(
                                                location[0],
                                                location[1],
                                                view.width,
                                                view.height
                                            )
                                        )
                                    )
                                }
                        }
                    )
                }
            }
        }
    )

    /**
     * An offset of 0 puts item 0 flush with the top edge instead of only bringing it into view.
     */
    private fun scrollRecyclerViewToTop() {
        (binding.galleryRecyclerView.layoutManager as? GridLayoutManager)
            ?.scrollToPositionWithOffset(0, 0)
    }

    /**
     * The preview is placed in the activity's videoCreationFragmentContainer, outside this
     * fragment's own view.
     */
    private fun showPreview(args: PreviewArgs) {
        requireActivity().supportFragmentManager
            .addFragment(
                PreviewFragment.newInstance(args),
                "PreviewFragment",
                R.id.videoCreationFragmentContainer,
                true
            )
    }

    /**
     * The adapter flag covers holders bound later, and the loop updates the holders that are
     * already bound. The cast to LinearLayoutManager works because GridLayoutManager extends it.
     */
    private fun showSerialNumbers() {
        adapter.serialNumberVisible = true
        val layoutManager = binding.galleryRecyclerView
            .layoutManager as LinearLayoutManager
        for (idx in 0 until binding.galleryRecyclerView.childCount) {
            val child = binding.galleryRecyclerView.getChildAt(idx)
            if (child != null) {
                (binding.galleryRecyclerView.getChildViewHolder(child) as? GalleryAdapter.ViewHolder)
                    ?.let { holder ->
                        val position = layoutManager.getPosition(child)
                        // A child outside the visible range gets an immediate change with no
                        // animation. With items 4 through 15 visible, a child at position 2 is
                        // updated immediately, while position 7 animates.
                        val isHidden =
                            !(position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition())
                        holder.setSerialNumberVisibility(
                            visible = true,
                            immediate = isHidden
                        )
                    }
            }
        }
    }
}
