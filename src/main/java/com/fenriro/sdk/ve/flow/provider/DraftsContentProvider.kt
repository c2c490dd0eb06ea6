/*
 * Opens the drafts screen as a content source. requestContent only asks for UI, copying the extras
 * into a new Intent, and handleResult then shows a DraftsFragment in the host activity's video
 * creation container. handleResult does not call its block.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment

import java.lang.ref.WeakReference

class DraftsContentProvider :
    ContentFeatureProvider<Draft, FragmentActivity> {
    override fun init(hostComponent: WeakReference<FragmentActivity>) {}

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<Draft> {
        return ContentFeatureProvider.Result.RequestUi(
            Intent().apply { putExtras(extras) }
        )
    }

    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (Draft?) -> Unit
    ) {
        // If the activity is gone nothing happens, and the tag check keeps repeated calls from
        // stacking a second drafts screen.
        hostComponent.get()?.supportFragmentManager?.let { fm ->
            if (fm.findFragmentByTag("DraftsFragment") == null) {
                // Slides in from the right, and from the left on Back, with no exit animations;
                // the back stack entry lets Back return to the previous screen.
                fm.beginTransaction()
                    .setCustomAnimations(
                        R.anim.anim_slide_in_right,
                        0,
                        R.anim.anim_slide_in_left,
                        0
                    )
                    .replace(
                        R.id.videoCreationFragmentContainer,
                        DraftsFragment.newInstance(),
                        "DraftsFragment"
                    )
                    .addToBackStack("DraftsFragment")
                    .commit()
            }
        }
    }
}
