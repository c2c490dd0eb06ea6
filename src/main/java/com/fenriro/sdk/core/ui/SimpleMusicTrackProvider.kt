package com.fenriro.sdk.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.getTitle
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Music from the device's own audio picker: the request is a pick of any audio file, the result
 * the picked file as a track.
 */
class SimpleMusicTrackProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> =
        ContentFeatureProvider.Result.RequestUi(
            Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE)
        )

    override fun handleResult(hostComponent: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) {
        val uri = intent.data
        val host = hostComponent.get()
        // The screens hand back the request itself: the picker opens and its pick comes back here
        if (uri == null && intent.action == Intent.ACTION_GET_CONTENT && host != null) {
            lateinit var picker: ActivityResultLauncher<Intent>
            picker = host.requireActivity().activityResultRegistry
                .register("SimpleMusicTrackProvider", ActivityResultContracts.StartActivityForResult()) { result ->
                    picker.unregister()
                    handleResult(hostComponent, result.data?.takeIf { result.resultCode == Activity.RESULT_OK } ?: Intent(), block)
                }
            picker.launch(intent)
            return
        }
        val context = hostComponent.get()?.context
        block(
            if (uri == null || context == null) null
            else TrackData(UUID.randomUUID(), uri.getTitle(context).orEmpty(), uri)
        )
    }
}

/**
 * No media picker of the host: nothing is requested and no media comes back.
 */
class EmptyMediaContentProvider : ContentFeatureProvider<List<android.net.Uri>, Any> {
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<List<android.net.Uri>>? = null

    override fun handleResult(hostComponent: WeakReference<Any>, intent: Intent, block: (List<android.net.Uri>?) -> Unit) = block(null)
}

/**
 * No "open from gallery" picker of the host: nothing is requested and no media comes back.
 */
class EmptyOpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<android.net.Uri>, Any> {
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<List<android.net.Uri>>? = null

    override fun handleResult(hostComponent: WeakReference<Any>, intent: Intent, block: (List<android.net.Uri>?) -> Unit) = block(null)
}
