package com.fenriro.sdk.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.isFileUrl
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import org.koin.java.KoinJavaComponent

/**
 * Music from the device's own audio picker: the request is a pick of any audio file, the result
 * the picked file as a track (a content track copied into the SDK's audio storage first).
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
            else (if (uri.isFileUrl()) uri else copyToAudioStorage(context, uri)).let { track ->
                TrackData(UUID.randomUUID(), (uri.getTitle(context) ?: track.getTitle(context)).orEmpty(), track)
            }
        )
    }

    /**
     * The screens take music from files only: a picked content track is copied into the SDK's
     * audio storage, under its own name (with the extension of its type when the name has none).
     */
    private fun copyToAudioStorage(context: Context, uri: Uri): Uri {
        val name = uri.lastPathSegment.orEmpty().substringAfterLast('/')
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        val file = File(
            KoinJavaComponent.get<DraftManager>(DraftManager::class.java).getStorageProvider().audioDir,
            if (extension == null || name.endsWith(".$extension")) name else "$name.$extension"
        )
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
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
