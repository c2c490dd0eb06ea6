/*
 * Shows an export's preview and progress and hands the finished video to other apps. The fragment
 * arguments supply either an initial ExportResult or a source Uri. Results from the view model's
 * exportResultData then reach initExportView, which updates the progress view and preview and, on
 * success, stores sourceUri and exportResult. Each share button and the preview go through
 * prepareUriAndRun, which turns sourceUri into a FileProvider content Uri before launching
 * SharingContract or a viewer. exportResult, sourceUri and previousUri are shared state that the
 * observer writes and the click handlers read.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoSharingBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

internal class VideoSharingFragment : Fragment(R.layout.fragment_video_sharing) {

    private val binding by viewBinding(FragmentVideoSharingBinding::bind)
    private val viewModel by viewModel<VideoSharingViewModel>()
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    private val sharingActionHandler by inject<SharingActionHandler>()
    /**
     * One instance is shared by every button, so whatever interval it enforces applies to all of
     * them together, not to each one separately.
     */
    private val actionHandler by lazy(LazyThreadSafetyMode.NONE) { ActionPerIntervalHandler() }

    /**
     * Enabled from creation; back presses go to sharingActionHandler instead of popping the
     * fragment.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            sharingActionHandler.onBack(requireActivity())
        }
    }

    private var exportResult: ExportResult? = null
    private var sourceUri: Uri? = null
    private var previousUri: Uri? = null
    /**
     * Falls back to an empty string when the argument is absent, and is passed even for the
     * generic ACTION_SEND share.
     */
    private val fbAppId by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getString(ARG_FB_APP_ID, "") }

    private val sharingData = registerForActivityResult(SharingContract(), {})

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with the fragment as lifecycle owner means the callback is only active while
        // the fragment is at least started, and it is removed on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
        // The safe cast yields null when the argument is missing or has another type, so each
        // newInstance overload leaves exactly one of these two fields null.
        exportResult = requireArguments().getParcelable<Parcelable>(ARG_EXPORT_RESULT) as? ExportResult
        sourceUri = requireArguments().getParcelable<Parcelable>(ARG_SOURCE_URI) as? Uri

        with(binding) {
            fbReelsBtn.handleOneActionPerInterval(actionHandler) {
                prepareUriAndRun {
                    sharingData.launch(
                        SharingData(
                            "com.facebook.reels.SHARE_TO_REEL",
                            it,
                            fbAppId
                        )
                    )
                }
            }

            fbStoriesBtn.handleOneActionPerInterval(actionHandler) {
                prepareUriAndRun {
                    sharingData.launch(
                        SharingData(
                            "com.facebook.stories.ADD_TO_STORY",
                            it,
                            fbAppId
                        )
                    )
                }
            }
            instagramStoriesBtn.handleOneActionPerInterval(actionHandler) {
                prepareUriAndRun {
                    sharingData.launch(
                        SharingData(
                            "com.instagram.share.ADD_TO_STORY",
                            it,
                            fbAppId
                        )
                    )
                }
            }
            othersBtn.handleOneActionPerInterval(actionHandler) {
                prepareUriAndRun {
                    sharingData.launch(
                        SharingData(
                            Intent.ACTION_SEND,
                            it,
                            fbAppId
                        )
                    )
                }
            }

            // Tapping the preview opens the video in an external viewer, using the same content
            // Uri conversion as the share buttons.
            previewContainer.handleOneActionPerInterval(actionHandler) {
                prepareUriAndRun { openVideo(it) }
            }

            closeButton.handleOneActionPerInterval(actionHandler) {
                // Closing is blocked while the export is still in progress
                if (exportResult !is ExportResult.Progress) {
                    sharingActionHandler.onClose(requireActivity())
                } else {
                    Toast.makeText(
                        requireActivity(),
                        R.string.sharing_export_is_not_finished,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun observeData() {
        // The observer is registered only once the fragment reaches STARTED, and it is tied to
        // viewLifecycleOwner so it is dropped when the view is destroyed.
        lifecycleScope.launchWhenStarted {
            viewModel.exportResultData.nonNull()
                .observe(viewLifecycleOwner) { exportResult -> initExportView(exportResult) }
        }
    }

    private fun initExportView(result: ExportResult) {
        // A stored exportResult takes precedence over the incoming one. If the arguments supplied
        // a Progress result, every update re-renders that Progress. Incoming results are only used
        // while nothing is stored.
        val currentResult = exportResult ?: result
        when {
            currentResult is ExportResult.Inactive || currentResult is ExportResult.Stopped ->
                binding.exportProgressView.visibility = View.GONE
            currentResult is ExportResult.Progress -> {
                binding.exportProgressView.apply {
                    visibility = View.VISIBLE
                }
                SdkLogger.debug("VideoSharingFragment", "Publish export result: progress = ${currentResult.percentage}, audioUri = ${currentResult.audioUri}, preview = ${currentResult.preview}")
                showPreview(currentResult.preview)
            }
            currentResult is ExportResult.Success -> {
                binding.exportProgressView.visibility = View.GONE
                showPreview(currentResult.preview)
                // Picks the first video whose interactive preview is non-empty. It is loaded into
                // the same ImageView after showPreview, so it replaces the static preview.
                val interactivePreviewUri =
                    currentResult.videoList.find { it.interactivePreviewUri != Uri.EMPTY }?.interactivePreviewUri
                        ?: Uri.EMPTY

                if (interactivePreviewUri != Uri.EMPTY) {
                    imageLoader.loadImage(
                        view = binding.previewImageView,
                        uri = interactivePreviewUri,
                        skipCache = true
                    )
                }

                //Take source uri from the current export result (result with the completed export)
                sourceUri = currentResult.videoList.first().sourceUri
                // Storing the success makes closing possible and pins later updates to this result
                // through the precedence rule above.
                exportResult = currentResult
            }
            currentResult is ExportResult.Error -> {
                binding.exportProgressView.visibility = View.GONE
                Toast.makeText(requireContext(), currentResult.type.messageResId, Toast.LENGTH_SHORT)
                    .show()
                // Re-enables the close button so the user can leave after a failed export.
                binding.closeButton.isEnabled = true
            }
        }
    }

    private fun openVideo(videoUri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.apply {
            // Without this flag, the receiving app could not read the content Uri produced by
            // prepareUri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(videoUri, "video/mp4")
        }

        // Throws ActivityNotFoundException when no app handles video/mp4. Because this runs inside
        // sharingFun, prepareUriAndRun catches it and shows a toast.
        startActivity(intent)
    }

    private fun prepareUri(uri: Uri?): Uri {
        // The authority is the package name plus ".provider". For a package "a.b" that gives
        // "a.b.provider". The file built from the Uri path must lie under a path that this
        // provider shares.
        return FileProvider.getUriForFile(
            requireContext().applicationContext,
            requireContext().packageName.toString() + ".provider",
            File(uri?.path.toString())
        )
    }

    /**
     * With no source Uri yet, the user gets the "not finished" toast instead of a share. Only a
     * missing target app is caught; other exceptions propagate.
     */
    private fun prepareUriAndRun(sharingFun: (Uri) -> Unit) {
        val safeUri = sourceUri
        if (safeUri != null) {
            try {
                sharingFun(prepareUri(safeUri))
            } catch (e: ActivityNotFoundException) {
                showToast(R.string.sharing_export_app_not_found)
            }
        } else {
            showToast(R.string.sharing_export_is_not_finished)
        }
    }

    /**
     * Comparing with previousUri avoids reloading the same image on every progress update. Only a
     * changed preview triggers an uncached load.
     */
    private fun showPreview(uri: Uri) {
        //ensure preview is visible
        binding.previewImageView.visibility = View.VISIBLE
        //set preview uri if it is new
        if (uri != previousUri) {
            previousUri = uri
            imageLoader.loadImage(
                view = binding.previewImageView,
                uri = uri,
                skipCache = true
            )
        }
    }

    private fun showToast(resId: Int) {
        Toast.makeText(requireActivity(), resId, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val ARG_EXPORT_RESULT = "ARG_EXPORT_RESULT"
        private const val ARG_SOURCE_URI = "ARG_SOURCE_URI"
        private const val ARG_FB_APP_ID = "ARG_FB_APP_ID"
        private const val INTERACTIVE_PREVIEW_DELAY = 2000L

        const val TAG = "VideoSharingFragment"

        /**
         * Supplies only the export result, so sourceUri stays null until a Success result reaches
         * initExportView.
         */
        fun newInstance(exportResult: ExportResult?, fbAppId: String) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_EXPORT_RESULT to exportResult,
                ARG_FB_APP_ID to fbAppId
            )
        }

        /**
         * Supplies a ready file Uri instead, so sharing works at once even if no export result is
         * ever observed.
         */
        fun newInstance(exportResult: Uri?, fbAppId: String) = VideoSharingFragment().apply {
            arguments = bundleOf(
                ARG_SOURCE_URI to exportResult,
                ARG_FB_APP_ID to fbAppId
            )
        }
    }
}
