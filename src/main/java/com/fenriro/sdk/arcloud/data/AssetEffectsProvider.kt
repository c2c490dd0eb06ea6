/*
 * Turns bundled LUT files and effect folders into ArEffect entries, copying each asset into the
 * storage folders of ArEffectsResourceManager along the way. Paths inside assets come from
 * ArEffectsAssetsManager, and local destinations come from the resource manager's dirs. Copying
 * runs synchronously for every item, in list order, before its entry is built.
 */
package com.fenriro.sdk.arcloud.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.getDrawableResourceByName
import com.fenriro.sdk.arcloud.ext.getStringResourceByName
import com.fenriro.sdk.arcloud.ext.getUriToResource
import java.io.File
import java.util.Locale

class AssetEffectsProvider(
        private val context: Context,
        private val arEffectsResourceManager: ArEffectsResourceManager,
        private val arEffectsAssetsManager: ArEffectsAssetsManager,
) {
    companion object {
        private const val TAG = "AssetEffectsProvider"
    }

    private fun localizableColorFilterResourceName(name: String): String {
        return "color_filter_$name"
    }

    /**
     * Returns an empty list when the LUT asset folder cannot be listed. For a file warm.png, the
     * base name warm gives the id (its hashCode), the drawable named warm for the preview and the
     * string color_filter_warm for the display name.
     */
    fun loadLutsEffects(): List<ArEffect> {
        val lutsAssets = context.assets.list(ArEffectsAssetsManager.BNB_LUTS_RESOURCES_PATH) ?: return emptyList()
        return lutsAssets.map { lutName ->
            val lutResourceName = File(lutName).nameWithoutExtension
            val lutLocalStorage =
                    Uri.parse(arEffectsResourceManager.storageLutsDir.absolutePath).buildUpon()
                        .appendPath(lutName).build()
            val lutPreviewUri = context.getDrawableResourceByName(lutResourceName.lowercase(Locale.getDefault()))?.let {
                context.getUriToResource(it)
            }

            //Copy lut to device
            arEffectsResourceManager.prepareEffect(
                effectUri = lutLocalStorage,
                assetEffectsPath = arEffectsAssetsManager.createAssetLutsFilePath(lutName)
            )

            ArEffect(
                id = lutResourceName.hashCode(),
                name = context.getStringResourceByName(
                    localizableColorFilterResourceName(lutResourceName)
                )
                    ?.let {
                        // If the string lookup throws, the raw base name is shown instead, the
                        // same fallback used when no such resource is found.
                        try {
                            context.getString(it)
                        } catch (e: Throwable) {
                            lutResourceName
                        }
                    }
                    ?: lutResourceName,
                uri = lutLocalStorage.toString(),
                preview = lutPreviewUri.toString(),
                null,
                true,
                typeId = 1000,
            )
        }
    }

    fun loadMaskEffects(effects: List<String>): List<ArEffect> {
        return effects.map {
            val effectUri =
                    Uri.parse(arEffectsResourceManager.storageEffectsDir.absolutePath).buildUpon()
                        .appendPath(it).build()
            // The preview points to preview.png inside the effect's own storage folder, so it is
            // expected among the copied effect files.
            val previewUri = effectUri.buildUpon()
                .appendPath(ArEffectsAssetsManager.PREVIEW_FILE_NAME)
                .build()

            // Creating the folder first makes copyData see it as existing, so it deletes and
            // recreates it, clearing files left from an earlier copy.
            File(effectUri.toString()).mkdirs()

            //Copy effect to device
            arEffectsResourceManager.prepareEffect(
                effectUri = effectUri,
                assetEffectsPath = arEffectsAssetsManager.createAssetEffectsDirPath(it)
            )

            ArEffect(
                id = it.hashCode(),
                name = it,
                uri = effectUri.toString(),
                preview = previewUri.toString(),
                null,
                true,
                typeId = 1001,
            )
        }
    }
}
