/*
 * Shows a video cover picker: a surface preview run by the shared CoverImageViewModel, a thumbnail
 * strip that reports its scroll position and per-screen count back to that view model, and an
 * optional gallery photo that replaces the video frame. Done starts cover generation and observes
 * videoCoverData, whose Progress, Success, Failed and Stopped states drive a wait dialog; on
 * Success the uri goes to the parent through CoverActionCallback. The surface holder is set up in
 * onResume and after export stops, and released in onDestroyView and when export starts. Back
 * first stops a running generation; otherwise it drops the gallery photo and passes back on to the
 * activity.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.databinding.FragmentExtendedCoverImageBinding
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class ExtendedCoverImageFragment : SdkBaseFragment(R.layout.fragment_extended_cover_image),
    OnExportHandler, GalleryPermissionRequestConsumer {

    private val binding: FragmentExtendedCoverImageBinding by viewBinding(FragmentExtendedCoverImageBinding::bind)
    private val coverViewModel: CoverImageViewModel by sharedViewModel()
    /**
     * Defaults to true when the argument is absent. Combined with
     * editorConfig.supportsGalleryOnCover, it decides whether the gallery button is shown.
     */
    private val enableRecordingWithoutMask by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true) }
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * Resolved in onAttach, from the parent fragment first and then the host context. It stays
     * null if neither implements the interface, and every forwarded call is then skipped.
     */
    private var actionCallback: CoverActionCallback? = null

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed. The uri passed to the callback may be null.
     */
    private val choosePhotoFromGallery = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onGalleryPhotoChosen(uri)
    }

    /**
     * A single lazily created instance, so the reference that Done registers is the same one that
     * handleBackPressed removes.
     */
    private val coverImageObserver by lazy(LazyThreadSafetyMode.NONE) {
        Observer<Event<CoverDataState>> {
            // A null content falls to the last branch, where it is only logged.
            when (val state = it.getContentIfNotHandled()) {
                is CoverDataState.Success -> {
                    showProgress(false)
                    actionCallback?.onCoverNext(state.uri)
                }
                is CoverDataState.Progress -> {
                    showProgress(true)
                }
                is CoverDataState.Stopped -> {
                    showProgress(false)
                }
                is CoverDataState.Failed -> {
                    showProgress(false)
                    binding.extendedCoverImageParentView.showSnackbar(R.string.err_cover_image)
                }
                null -> {
                    SdkLogger.warning(TAG, "Unhandled state - null")
                }
            }
        }
    }

    private val thumbnailPickerActionCallback = object : ThumbnailPickerView.ActionCallback {
        override fun onLoadThumbs(imagesCountPerScreen: Int) {
            // Only the count is sent here; the thumbnails come back through thumbnailsMetaData and
            // thumbnailsBitmapData, which observeData consumes.
            coverViewModel.setThumbParams(imagesCountPerScreen)
        }

        override fun onPositionChanged(positionMs: Long) {
            coverViewModel.setVideoPosition(positionMs)
        }
    }

    private fun initViews() {
        val actionHandler = coverViewModel.actionHandler
        // For example, if supportsGalleryOnCover is true but the argument is false, the button is
        // hidden and the picker gets the extra bottom margin below.
        val showGalleryButton = coverViewModel.editorConfig.supportsGalleryOnCover && enableRecordingWithoutMask
        with(binding) {
            extendedCoverImageDoneButton.handleOneActionPerInterval(actionHandler) {
                // Disabled at once so repeated taps cannot start another generation. showProgress,
                // onExportFinished or onExportStopped enables it again.
                extendedCoverImageDoneButton.isEnabled = false
                coverViewModel.takeCover()
                // Observing begins only after takeCover. Every tap registers the same observer
                // with the same owner.
                coverViewModel.videoCoverData.observe(viewLifecycleOwner, coverImageObserver)
            }
            extendedCoverImageCancelButton.handleOneActionPerInterval(actionHandler) {
                actionCallback?.onCoverCancel()
            }
            extendedCoverImageChooseGalleryButton.isVisible = showGalleryButton
            extendedCoverImageChooseGalleryButton.handleOneActionPerInterval(actionHandler) {
                with(requireActivity()) {
                    // Without permission the parent is asked to request it. The answer arrives in
                    // onGalleryPermissionsGranted, which opens the gallery only when access was
                    // granted.
                    if (permissionsGranted(getPermissionsAllMediaStorage())) {
                        openGallery()
                    } else {
                        actionCallback?.onGalleryPermissionsRequest()
                    }
                }
            }
            extendedCoverImageDeleteCoverButton.handleOneActionPerInterval(actionHandler) {
                coverViewModel.clearSelectionOfExternalImage()
            }
            extendedCoverImageThumbnailPicker.actionCallback = thumbnailPickerActionCallback
            if (!showGalleryButton) {
                extendedCoverImageThumbnailPicker.updateMargin(
                    bottom = resources.getDimension(R.dimen.extended_cover_thumbnail_bottom_margin).toInt()
                )
            }
        }
    }

    private fun observeData() {
        with(binding) {
            // isFromGallery shows the delete controls and disables the thumbnail picker, so frame
            // selection is off while a gallery photo is the cover.
            coverViewModel.externalPhotoData.nonNull().observe(viewLifecycleOwner) { photoData ->
                extendedCoverImageDeleteCoverButton.isVisible = photoData.isFromGallery
                extendedCoverImageDeleteCoverBackground.isVisible = photoData.isFromGallery
                imageLoader.loadImage(extendedCoverImageExternalPhoto, photoData.uri)
                extendedCoverImageThumbnailPicker.setEnabled(!photoData.isFromGallery)
            }
            coverViewModel.thumbnailsMetaData.nonNull().observe(viewLifecycleOwner) { meta ->
                extendedCoverImageThumbnailPicker.setThumbsMeta(meta)
            }
            // launchWhenStarted suspends collection while the view is below STARTED. collectLatest
            // cancels an unfinished setThumbs block when newer bitmap data arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                coverViewModel.thumbnailsBitmapData.collectLatest { bitmapData ->
                    extendedCoverImageThumbnailPicker.setThumbs(bitmapData)
                }
            }
        }
    }

    private fun onGalleryPhotoChosen(uri: Uri?) {
        // A false return from the view model means the chosen file was rejected, and the
        // not-supported snackbar is shown.
        if (!coverViewModel.onExternalPhotoChosen(uri, requireContext().contentResolver)) {
            binding.extendedCoverImageParentView.showSnackbar(R.string.err_file_not_supported)
        }
    }

    private fun openGallery() {
        // The MIME filter limits the picker to images.
        choosePhotoFromGallery.launch("image/*")
    }

    private fun showProgress(inProgress: Boolean) {
        // The done button and the wait dialog are always in opposite states.
        binding.extendedCoverImageDoneButton.isEnabled = !inProgress
        binding.extendedCoverImageWaitDialog.isVisible = inProgress
    }

    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.extendedCoverImageParentView)

    // Returns true when a running cover generation was stopped; otherwise drops the gallery photo.
    fun handleBackPressed(): Boolean =
        when (coverViewModel.videoCoverData.value?.peekContent()) {
            // Matched by equality against Progress. Removing the observer keeps later state
            // changes from this run from reaching the UI. Returning true consumes the back press.
            CoverDataState.Progress -> {
                coverViewModel.stopCoverProgress()
                coverViewModel.videoCoverData.removeObserver(coverImageObserver)
                true
            }
            else -> {
                // This branch also covers a null value, before any cover was taken.
                coverViewModel.removeExternalPhoto()
                false
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionCallback = when {
            parentFragment is CoverActionCallback -> parentFragment as CoverActionCallback
            getContext() is CoverActionCallback -> getContext() as CoverActionCallback
            else -> {
                if (getContext() == null) {
                    SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(javaClass.simpleName, "Can not get ${CoverActionCallback::class.java.simpleName} callback")
                }
                null
            }
        }
        // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    /**
     * Initialized with the other properties at construction, so it already exists when onAttach
     * registers it.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                // Disabled before onBackPressed is dispatched again, so the dispatcher skips this
                // callback and the next handler runs instead of this one being called again.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view model's resources tied to this view's surface holder before the view
        // goes away.
        coverViewModel.releaseResources(binding.extendedCoverImageSurfaceView.holder)
    }

    override fun onExportFinished() {
        binding.extendedCoverImageDoneButton.isEnabled = true
    }

    override fun onExportStarted() {
        with(binding) {
            // The preview is hidden and released for the length of the export; onExportStopped
            // shows it and sets it up again.
            extendedCoverImageSurfaceView.isVisible = false
            coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)
            extendedCoverImageDoneButton.isEnabled = false
        }
    }

    override fun onExportStopped(deniedStoragePermissions: Boolean) {
        with(binding) {
            extendedCoverImageThumbnailPicker.forceInvalidate()
            extendedCoverImageDoneButton.isEnabled = true
            // The picker is re-enabled only when no gallery photo is selected, the same rule
            // observeData applies.
            if (!coverViewModel.isPhotoFromGallery()) {
                extendedCoverImageThumbnailPicker.setEnabled(true)
            }
            if (deniedStoragePermissions) {
                // When storage permission was denied, resources are released first so the setup
                // below starts from a released holder.
                coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)
            }
            coverViewModel.setup(extendedCoverImageSurfaceView.holder)
            coverViewModel.removeExternalPhoto()
            extendedCoverImageSurfaceView.isVisible = true
        }
    }

    override fun onGalleryPermissionsGranted(granted: Boolean) {
        if (granted) {
            openGallery()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and pairs with the releases in onDestroyView and onExportStarted.
        coverViewModel.setup(binding.extendedCoverImageSurfaceView.holder)
        binding.extendedCoverImageSurfaceView.isVisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeData()
    }

    companion object {
        /**
         * Used as the logger tag for the null-event warning.
         */
        const val TAG = "ExtendedCoverImageFragm"

        @JvmStatic
        fun newInstance(supportsMasks: Boolean) =
            ExtendedCoverImageFragment()
                .apply {
                    // The key must match the one read by enableRecordingWithoutMask, or the
                    // default of true applies.
                    arguments = bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to supportsMasks)
                }
    }
}
