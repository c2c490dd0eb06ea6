/*
 * A bottom sheet that lists gallery media as green-screen choices and hands every user action to a
 * host that implements Callback, resolved in onAttach. The host pushes lists through
 * setMediaResources; the dialog then asks the host to validate index ranges, either around the
 * checked item or around the visible rows after a scroll. The storage permission decides whether
 * the gallery button or the permission button is shown. onResourceSelectedInGallery sets
 * scrollToChecked, and the next list submitted uses and clears it, so the view scrolls to the
 * checked item once.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentGreenScreenBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.ui.widget.CheckableGalleryAdapter
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.permissionsImageStorage
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.max
import kotlin.math.min
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class GreenScreenDialog :
    BottomSheetDialogFragment(R.layout.fragment_green_screen) {

    companion object {
        const val TAG = "GreenScreenDialog"
        /**
         * Width of the validation window around the checked item; half of it, 8, is taken on each
         * side.
         */
        private const val MAX_ITEMS = 16

        @JvmStatic
        fun newInstance(): GreenScreenDialog = GreenScreenDialog()
    }

    interface Callback {
        /** User clicked `Select from gallery` */
        fun onGreenScreenSelectFromGallery()

        /** User click on button `Permission` */
        fun onGreenScreenRequestPermission()

        /** Media resources need to be requested one more time **/
        fun onGreenScreenRequestResources()

        /**
         * Some resources need to be validated
         * @param range items position in list
         * **/
        fun onGreenScreeValidateResources(range: IntRange)

        /** User selected green screen from gallery */
        fun onGreenScreenGalleryResourceSelected(galleryResource: SimpleGalleryResource)
    }

    /**
     * Set in onAttach and null when neither the parent fragment nor the context implements
     * Callback; every callback?. call then does nothing.
     */
    private var callback: Callback? = null

    /**
     * Item clicks pass the item's data to handleSelectedResource; the lazy is unsynchronized and
     * first read in onViewCreated, onResume or setMediaResources.
     */
    private val effectsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CheckableGalleryAdapter(imageLoader, durationFormatter) {
            handleSelectedResource(it.data)
        }
    }

    private val actionHandler: ActionHandler by inject()

    private val binding by viewBinding(FragmentGreenScreenBinding::bind)

    /**
     * Starts true so the first list scrolls to its checked item; setMediaResources clears it and
     * onResourceSelectedInGallery sets it again.
     */
    private var scrollToChecked: Boolean = true

    private val galleryPermissionGranted: Boolean
        get() = requireContext().permissionsGranted(permissionsImageStorage)

    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starting at DRAGGING means the first drag is treated as no change; repeated reports
             * of the same state are filtered below.
             */
            var state: Int = RecyclerView.SCROLL_STATE_DRAGGING
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == state) {
                    return
                }
                state = newState
                // Validation is requested when a fling begins (SETTLING) and when scrolling stops
                // (IDLE), not while dragging.
                if (state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_SETTLING) {
                    request(recyclerView)
                }
            }

            private fun request(recyclerView: RecyclerView) {
                // The cast throws if the list uses a layout manager other than
                // LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val range = IntRange(
                    layoutManager.findFirstVisibleItemPosition(),
                    layoutManager.findLastVisibleItemPosition()
                )
                // Either end is NO_POSITION when no rows are laid out, so there is nothing to
                // validate.
                if (range.first == RecyclerView.NO_POSITION || range.last == RecyclerView.NO_POSITION) {
                    return
                }
                SdkLogger.debug(TAG, "Scroller request = $range")
                callback?.onGreenScreeValidateResources(range)
            }
        }
    }

    /**
     * Called when a pick is made in the gallery, so the next list submitted scrolls to the checked
     * item.
     */
    fun onResourceSelectedInGallery() {
        scrollToChecked = true
    }

    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the host context; only the log message differs
        // between the two failure cases.
        callback = when {
            parentFragment is Callback -> {
                parentFragment as Callback
            }
            this.context is Callback -> {
                this.context as Callback
            }
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${Callback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    /**
     * Reads binding through invalidateViews, so it must only run while the view exists; it then
     * asks the host to reload the list.
     */
    fun onPermissionChanged() {
        SdkLogger.debug(TAG, "onPermissionChanged, granted = $galleryPermissionGranted")
        invalidateViews()
        callback?.onGreenScreenRequestResources()
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug(TAG, "onResume")
        // Validates again around the checked item of the list currently shown; it scrolls only if
        // scrollToChecked is still set.
        invalidatePosition(effectsAdapter.currentList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        binding.greenScreenSelectFromGalleryView.handleOneActionPerInterval(actionHandler) {
            callback?.onGreenScreenSelectFromGallery()
        }
        binding.greenScreenPermissionButton.handleOneActionPerInterval(actionHandler) {
            callback?.onGreenScreenRequestPermission()
        }
        binding.greenScreenEffectsView.apply {
            adapter = effectsAdapter
            addOnScrollListener(galleryScrollListener)
            // With no item animator, list diffs from submitList redraw without change animations.
            itemAnimator = null
        }
        onPermissionChanged()
    }

    /**
     * Unsupported and broken files only show a snackbar; every other validation result, including
     * unvalidated items, goes to the host.
     */
    private fun handleSelectedResource(galleryResource: SimpleGalleryResource) {
        when (galleryResource.validationResultType) {
            MediaValidationResultType.UNSUPPORTED_FORMAT -> {
                dialog.showSnackbar(
                    binding.snackbarAnchor,
                    getString(R.string.err_green_screen_not_supported_file)
                )
            }
            MediaValidationResultType.BROKEN_FILE -> {
                dialog.showSnackbar(
                    binding.snackbarAnchor,
                    getString(R.string.err_green_screen_broken_file)
                )
            }
            else -> callback?.onGreenScreenGalleryResourceSelected(galleryResource)
        }
    }

    fun setMediaResources(resources: List<CheckableSimpleGalleryResource>) {
        SdkLogger.debug(TAG, "setMediaResources count = ${resources.size}")
        // Updates that arrive before the view exists are dropped, so no view is touched then. The
        // first list may come before the dialog shows.
        if (view == null) return
        // A list of zero or one item counts as empty: the empty text shows and the list is removed
        // from layout.
        val listIsEmpty = resources.size <= 1
        binding.greenScreenEmptyTextView.visibility = if (listIsEmpty) VISIBLE else INVISIBLE
        binding.greenScreenEffectsView.visibility = if (listIsEmpty) GONE else VISIBLE
        effectsAdapter.submitList(resources)
        // The scroll happens once per setting of the flag, on the first list after it is set.
        if (scrollToChecked) {
            invalidatePosition(resources)
            scrollToChecked = false
        }
    }

    private fun invalidatePosition(list: List<CheckableSimpleGalleryResource>) {
        // This is -1 when nothing is checked; for an empty list -1 equals size - 1, giving max(0,
        // -9)..-1, an empty range.
        val checked = list.indexOfFirst { it.checked }
        val range = when {
            // A checked first item gives 0..16 regardless of list size.
            checked == 0 -> {
                IntRange(0, MAX_ITEMS)
            }
            // A checked last item gives a window that ends on it: size 20, checked 19 gives
            // 11..19.
            checked == list.size - 1 -> {
                IntRange(
                    max(0, checked - MAX_ITEMS / 2),
                    checked
                )
            }
            else -> {
                // Clamped to the list on both sides: checked 5 in 30 items gives 0..13, and
                // checked 12 gives 4..20.
                IntRange(
                    max(0, checked - MAX_ITEMS / 2),
                    min(list.size - 1, checked + MAX_ITEMS / 2)
                )
            }
        }
        SdkLogger.debug(
            TAG,
            "Invalidate position: checked position = $checked, scroll = $scrollToChecked, range = $range"
        )
        callback?.onGreenScreeValidateResources(range)
        if (scrollToChecked) {
            // Brings the checked item into view, using the same index that was used for the range
            // above.
            binding.greenScreenEffectsView.scrollToPosition(checked)
        }
    }

    /**
     * Exactly one of the two controls is visible, depending on whether the storage permission is
     * granted.
     */
    private fun invalidateViews() {
        val hasPermission = galleryPermissionGranted
        binding.greenScreenSelectFromGalleryView.visibility = if (hasPermission) VISIBLE else GONE
        binding.greenScreenPermissionButton.visibility = if (hasPermission) GONE else VISIBLE
    }
}
