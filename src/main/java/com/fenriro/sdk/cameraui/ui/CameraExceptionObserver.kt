/*
 * Turns each exception event into a single snackbar message. The network-availability check runs
 * before any type test, so an exception that passes it shows the network message even if its class
 * also appears in the type list. Otherwise the exception's runtime class selects a string
 * resource. Any other type shows its own message, or a generic unknown-error text when that
 * message is null.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.arcloud.R
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.concurrent.TimeUnit
import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R as CameraUiR
import com.fenriro.sdk.core.ui.R as CoreUiR

/**
 * The fragment serves two purposes: it resolves the string resources, and it supplies the view
 * model's total recording-time limit for the no-time message.
 */
class CameraExceptionObserver<T>(
    private val binding: FragmentCameraBinding,
    private val fragment: CameraFragment,
) : Observer<Event<Exception>?> {
    /**
     * In the no-time case the limit is converted from milliseconds to whole seconds and then to
     * Float, so the fraction is dropped. For example, 90500 ms becomes 90 and is formatted as
     * 90.0.
     */
    override fun onChanged(value: Event<Exception>?) {
        // Nothing happens for a null event or when the event returns no content.
        value?.getContentIfNotHandled()?.let { exception ->
            binding.cameraParentView.showSnackbar(
                when {
                    // Because this check comes first, the class-based branches below apply only to
                    // exceptions that fail it.
                    exception.isNetworkUnavailableError() ->
                        fragment.getString(R.string.exception_msg_network_unavailable)

                    else -> when (exception) {
                        is UnpackFileException, is EffectNotFoundException ->
                            fragment.getString(R.string.exception_msg_mask_is_not_found)

                        is NotEnoughDiskSpaceException ->
                            fragment.getString(R.string.exception_msg_no_space_left)

                        is MaskNotFoundException ->
                            fragment.getString(R.string.exception_msg_mask_is_not_available)

                        is EffectsServerException ->
                            fragment.getString(R.string.exception_msg_server_is_not_available)

                        is TakePhotoNoSpaceException ->
                            fragment.getString(CoreUiR.string.err_no_space_left)

                        is TakePhotoNoTimeException ->
                            fragment.getString(
                                CameraUiR.string.err_no_time_left,
                                TimeUnit.MILLISECONDS.toSeconds(fragment.cameraViewModel.maxRecordedTotalVideoDurationsMs).toFloat()
                            )

                        is BgEffectVideoException ->
                            fragment.getString(CameraUiR.string.background_effect_unsupported_video)

                        else ->
                            exception.message ?: fragment.getString(R.string.exception_msg_unknown_error)
                    }
                }
            )
        }
    }
}
