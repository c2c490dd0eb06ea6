/*
 * Builds relative asset paths for bundled effect folders, LUT files and preview images by joining
 * fixed folder names; the results are read through the Android AssetManager.
 */
package com.fenriro.sdk.arcloud.data

class ArEffectsAssetsManager {
    companion object {
        const val PREVIEW_FILE_NAME = "preview.png"
        const val BNB_EFFECTS_RESOURCES_PATH = "bnb-resources/effects"
        const val BNB_LUTS_RESOURCES_PATH = "bnb-resources/luts"
    }

    fun createAssetEffectsDirPath(effectName: String): String =
            "$BNB_EFFECTS_RESOURCES_PATH/$effectName"

    fun createAssetLutsFilePath(lut: String): String =
            "$BNB_LUTS_RESOURCES_PATH/$lut"

    fun createPreviewPath(parentDir: String): String = "$parentDir/$PREVIEW_FILE_NAME"
}
