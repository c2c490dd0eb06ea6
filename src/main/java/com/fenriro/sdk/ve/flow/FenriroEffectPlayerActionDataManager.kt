/*
 * Picks an effect player action data provider for each AR effect by the effect's name and holds at
 * most one provider at a time. createProvider releases the previous provider before it builds and
 * stores a new one. release calls release on the held provider when it is a ReleasableObject, then
 * clears it. The Background effect counts as available only when the license supports background
 * separation and the effects directory has a non-empty Background folder.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.ReleasableObject
import java.io.File

class FenriroEffectPlayerActionDataManager(
    private val context: Context,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataManager {
    companion object {
        private const val SLASH = "/"
    }

    private var currentProvider: EffectPlayerActionDataProvider? = null

    private fun checkGreenScreenAvailable(): Boolean {
        // listFiles returns null when the path is not a readable directory, and orEmpty treats
        // that as no files.
        val effectDir = File(storageEffectsDir, "Background")

        return FenriroLicenseManager.license.supportsBgSeparation && effectDir.exists() && effectDir.listFiles().orEmpty().isNotEmpty()
    }

    override fun createProvider(arEffectInfo: ArEffectInfo): EffectPlayerActionDataProvider {
        // Dropping the old provider first keeps only the newest one held.
        release()

        // The effect name is the last segment of the effect path
        val effectPath = arEffectInfo.path.let { path ->
            if (path.last().toString() == SLASH) path.substring(0, path.length - 1) else path
        }
        // A trailing slash is removed first, so "effects/Background/" gives "Background". A path
        // with no slash is used whole.
        val effectName = effectPath.substringAfterLast(SLASH)

        // Scanner effects get a copy with the camera preset turned on. Any other name falls back
        // to the default provider.
        val newProvider = when (effectName) {
            "XYScanner" -> ScannerActionDataProvider(arEffectInfo.copy(useCameraPreset = true))
            "Background" -> GreenScreenActionDataProvider(context, arEffectInfo, storageEffectsDir, imageConverter)
            else -> DefaultActionDataProvider(arEffectInfo)
        }

        currentProvider = newProvider
        return newProvider
    }

    override fun isEffectAvailable(effect: ArEffect): Boolean {
        return when (effect.name) {
            "Background" -> checkGreenScreenAvailable()
            else -> true
        }
    }

    override fun release() {
        (currentProvider as? ReleasableObject)?.release()
        currentProvider = null
    }
}
