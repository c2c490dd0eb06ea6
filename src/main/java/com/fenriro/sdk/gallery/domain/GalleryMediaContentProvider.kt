/*
 * Opens the gallery pager screen from a host fragment when a content request is handled, turning
 * the request parameters into pager arguments. requestContent only wraps the caller's extras in a
 * new Intent as a UI request, and handleResult reads the parameters back from an intent's extras.
 * Media types given to the constructor take precedence over those in the request, and the external
 * flag decides whether the pager replaces the container or is added over it.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment

import java.lang.ref.WeakReference

class GalleryMediaContentProvider (private val external: Boolean, private val mediaTypes: List<MediaType>? = null) : ContentFeatureProvider<List<Uri>, Fragment> {

    /**
     * Returns early without showing anything when the intent has no extras or obtainParams yields
     * null. The block callback is not called in this method.
     */
    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>?) -> Unit
    ) {
        val params = intent.extras?.run { ProvideMediaContentContract.obtainParams(this) }
            ?: return
        val mode = params.mode
        // A non-null constructor list wins: with mediaTypes of [Video] and request types of
        // [Image], supportsVideo is true and supportsImage is false.
        val isVideoAvailable = mediaTypes?.contains(MediaType.Video) ?: params.types.contains(MediaType.Video)
        val isImageAvailable = mediaTypes?.contains(MediaType.Image) ?: params.types.contains(MediaType.Image)
        val isAllAvailable = mediaTypes?.contains(MediaType.All) ?: params.types.contains(MediaType.All)
        val maxFileCount = params.maxCount
        val minFileCount = params.minCount

        val args = GalleryPagerArgs(
            supportsVideo = isVideoAvailable,
            supportsImage = isImageAvailable,
            supportsAllMedia = isAllAvailable,
            maxItems = maxFileCount,
            minItems = minFileCount,
            mode = mode
        )

        // In external mode the pager replaces the container and allows state loss; otherwise it is
        // added on top and pushed to the back stack.
        if (external) {
            // If the weakly held fragment has been collected, get() returns null and no
            // transaction runs.
            hostComponent.get()?.requireActivity()?.supportFragmentManager?.replaceFragment(
                fragment = GalleryPagerFragment.newInstance(args),
                tag = "GalleryContainer",
                containerId = R.id.videoCreationFragmentContainer,
                allowStateLoss = true
            )
        } else {
            hostComponent.get()?.requireActivity()?.supportFragmentManager?.addFragment(
                fragment = GalleryPagerFragment.newInstance(args),
                tag = "GalleryContainer",
                containerId = R.id.videoCreationFragmentContainer,
                addToBackStack = true
            )
        }
    }

    override fun init(hostComponent: WeakReference<Fragment>) = Unit

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<List<Uri>> = ContentFeatureProvider.Result.RequestUi(Intent().apply {
        putExtras(extras)
    })
}
