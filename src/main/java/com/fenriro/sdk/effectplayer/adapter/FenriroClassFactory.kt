package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import android.util.Size
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.types.Touch

/**
 * Creates the Fenriro SDK objects behind the editor's face AR interfaces.
 */
internal object FenriroClassFactory {

    /**
     * For the camera: frames come in real time and late ones are dropped.
     */
    fun createCameraEffectPlayer(size: Size, maxFaces: Int): EditorEffectPlayer =
        FenriroEditorEffectPlayer(size, maxFaces, realtime = true)

    /**
     * For video processing: every frame is drawn, in order.
     */
    fun createOfflineVideoEffectPlayer(size: Size, maxFaces: Int): EditorEffectPlayer =
        FenriroEditorEffectPlayer(size, maxFaces, realtime = false)

    /**
     * Resources are unpacked into the app's files folder; with extractResources the archive is the
     * one downloaded there by FenriroSdkResourcesDownloader, otherwise the one in the app's assets.
     */
    fun createUtilityManager(
        context: Context,
        licenseToken: String,
        extractResources: Boolean,
        externalResourcePaths: List<String>
    ): EditorUtilityManager = FenriroUtilityManager(
        context = context,
        effectPlayerResourceManager = EffectPlayerResourceManager(context.assets, context.filesDir, extractResources),
        faceArToken = licenseToken,
        externalResourcePaths = externalResourcePaths
    )

    fun createBunubaTouch(touchParams: TouchParams): Touch = Touch(touchParams.x, touchParams.y, touchParams.id)
}
