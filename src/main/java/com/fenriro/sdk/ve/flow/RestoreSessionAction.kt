/*
 * Rebuilds the video creation screens from a Stack of saved fragments when invoked. It may first
 * add drafts to the back stack, then pops fragments top first and puts each recognized type into
 * R.id.videoCreationFragmentContainer under a fixed tag, which is the same tag the fragmentByTag
 * lookups use. Unrecognized fragments are popped and skipped. Because the loop pops until the
 * stack is empty, a second invocation restores nothing.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

import java.util.Stack

internal class RestoreSessionAction(
    private val args: RestoreSessionArgs,
    private val activity: VideoCreationActivity,
    private val stack: Stack<SdkBaseFragment>
) : () -> Unit {
    override operator fun invoke() {
        // Drafts are added only for a non-empty saved session entered from drafts, and this runs
        // before the loop, so the drafts transaction comes ahead of the restored fragments'
        // transactions.
        if (args.session.isNotEmpty() && activity.entryPoint.isDrafts()) {
            activity.addDraftsToBackStackIfNeeded()
        }
        // Only trimmer and editor fragments set this flag, so a stack holding only a
        // CameraFragment never calls showFragmentContainer.
        var fragmentFound = false
        while (stack.isNotEmpty()) {
            // The top is popped first: a stack pushed as Camera then Editor replaces Editor and
            // then Camera, so Camera is the last replace applied.
            val fragment = stack.pop()
            when (fragment) {
                is CameraFragment -> {
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "CameraFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }

                is VideoTrimmerFragment -> {
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "VideoTrimmerFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                    fragmentFound = true
                }

                is EditorFragment -> {
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "EditorFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                    fragmentFound = true
                }

                is VideoEditorV2Fragment -> {
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "VideoEditingFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                    fragmentFound = true
                }

                else -> continue
            }
        }
        if (fragmentFound) {
            activity.showFragmentContainer()
        }

        // Runs the queued transactions synchronously so the restored fragments are attached before
        // invoke returns.
        activity.supportFragmentManager.executePendingTransactions()
    }

}
