/*
 * Opens the gallery pager inside a host activity's fragment container when a content request is
 * handled, building pager arguments from the request's own media types and item limits. It takes
 * no constructor settings, and it opens the pager at most once while a fragment tagged
 * "GalleryContainer" exists. requestContent just wraps the caller's extras in a new Intent for a
 * UI request.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment

import java.lang.ref.WeakReference

class OpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {


    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (List<Uri>?) -> Unit
    ) {
        // Missing extras or null params end the call before any fragment work, and block is not
        // called here.
        val params = intent.extras?.run { ProvideMediaContentContract.obtainParams(this) }
            ?: return
        val mode = params.mode
        val isVideoAvailable = params.types.contains(MediaType.Video)
        val isImageAvailable = params.types.contains(MediaType.Image)
        val isAllAvailable = params.types.contains(MediaType.All)
        val maxFileCount = params.maxCount
        val minFileCount = params.minCount

        val args = GalleryPagerArgs(
            supportsVideo = isVideoAvailable,
            supportsImage = isImageAvailable,
            supportsAllMedia = isAllAvailable,
            maxItems = maxFileCount,
            minItems = minFileCount,
            mode = mode,
        )
        // Nothing happens if the weakly held activity has already been collected.
        hostComponent.get()?.supportFragmentManager?.run {
            // This guard skips a second pager when one tagged "GalleryContainer" is already
            // present, such as after a repeated result.
            if (findFragmentByTag("GalleryContainer") != null) return
            // Replaces the container's content and records the step on the back stack under the
            // same tag, so Back restores the previous fragment. A plain commit throws if the
            // activity has already saved its state.
            beginTransaction()
                .replace(
                    R.id.videoCreationFragmentContainer,
                    GalleryPagerFragment.newInstance(args = args),
                    "GalleryContainer",
                )
                .addToBackStack("GalleryContainer")
                .commit()
        }
    }

    override fun init(hostComponent: WeakReference<FragmentActivity>) = Unit

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<List<Uri>> = ContentFeatureProvider.Result.RequestUi(Intent().apply {
        putExtras(extras)
    })
}
