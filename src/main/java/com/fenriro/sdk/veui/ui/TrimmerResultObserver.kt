/*
 * Observes one-shot trimmer results and turns them into overridable success, progress and failure
 * hooks. onChanged unwraps the event content and dispatches by result type. A failure is first
 * mapped to a Failure carrying a localized message built from the context. The context is held
 * weakly, so once it has been collected every message becomes null. Subclasses override the do-on
 * hooks, and the base versions do nothing.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * A wrapper for [Observer] that handles base functionality of [VideoTrimmerViewModel].
 */
open class TrimmerResultObserver(
    context: Context,
    private val minVideoDurationMs: Long,
    private val maxVideoDurationMs: Long
) :
    Observer<Event<VideoTrimmerViewModel.TrimmerResult>> {
    /**
     * message is null when the task was stopped or when the context is no longer reachable.
     */
    data class Failure(val message: String?)

    private fun parseFailureException(exception: Exception? = null): Failure {
        return when (exception) {
            is NoSpaceLeftException -> {
                // This string comes from the core UI resources, while the other messages come from
                // the veui resources.
                Failure(contextWrapper.get()?.getString(R.string.err_no_space_left))
            }
            is OutOfRangeDurationException -> {
                // Durations are converted to whole seconds, truncating; for example, 15500 ms and
                // 60000 ms appear as 15 and 60.
                val message = contextWrapper.get()?.run {
                    getString(
                        com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration,
                        TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                        TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                    )
                }
                Failure(message)
            }
            is NotEnoughDurationException -> {
                val message = contextWrapper.get()?.run {
                    getString(
                        com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration_not_enough,
                        TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs)
                    )
                }
                Failure(message)
            }
            is StoppedTrimmerTaskException -> {
                // Silently return if cancelled
                Failure(null)
            }
            else -> {
                // Any other exception, including a null reason, maps to the generic internal error
                // message.
                val message = contextWrapper.get()
                    ?.getString(com.fenriro.sdk.veui.R.string.err_trimmer_internal)
                Failure(message)
            }
        }
    }

    override fun onChanged(result: Event<VideoTrimmerViewModel.TrimmerResult>) {
        // When contentIfNotHandled yields null, the null branch only logs a warning and no hook is
        // called.
        result.contentIfNotHandled.let {
            when (it) {
                is VideoTrimmerViewModel.TrimmerResult.Success -> doOnSuccess(it)
                is VideoTrimmerViewModel.TrimmerResult.Progress -> doOnProgress()
                is VideoTrimmerViewModel.TrimmerResult.Failure -> doOnFailure(parseFailureException(it.reason))
                null -> {
                    SdkLogger.warning(TAG, "Unhandled state - null")
                }
            }
        }
    }

    open fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {}

    open fun doOnProgress() {}

    open fun doOnFailure(failure: Failure) {}

    /**
     * Declared after the methods but initialized during construction, before onChanged can be
     * called.
     */
    private val contextWrapper: WeakReference<Context> = WeakReference(context)

    companion object {
        private const val TAG = "TrimmerResultObserver"
    }
}
