/*
 * Maps trimming outcomes onto the trimmer fragment: progress shows the wait dialog, success passes
 * ranges and track data to its action callback, and failure hides the dialog.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.ui.TrimmerResultObserver

internal class FragmentTrimmerResultObserver(
    private val fragment: VideoTrimmerFragment,
    context: Context,
    start: Long,
    duration: Long
) : TrimmerResultObserver(context, start, duration) {

    override fun doOnProgress() {
        fragment.binding.trimmerWaitDialog.isVisible = true
    }

    override fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {
        // Success leaves the wait dialog visible, and nothing happens if no action callback is
        // set.
        fragment.actionCallback?.onTrimmerOpenEditor(success.videoRecordRanges, success.trackData)
    }

    override fun doOnFailure(failure: Failure) {
        fragment.binding.trimmerWaitDialog.isVisible = false
        // A failure without a message only hides the dialog and shows no snackbar.
        failure.message?.let { message -> fragment.binding.trimmerParentView.showSnackbar(message) }
    }

}
