package com.fenriro.sdk.host

import android.app.Application
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.core.license.FenriroVideoEditor
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import com.fenriro.sdk.ve.flow.di.VeFlowKoinModule
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import unnamed.ExportData
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/**
 * The host example: an app that uses the SDK. It starts Koin with every module of the SDK and
 * initialises the editor with its licence token; then it launches VideoCreationActivity (see
 * FlowStart). The licence library's stand-in refuses every token, so initialize returns null and
 * the licensed features stay closed.
 */
open class HostApplication : Application() {

    var editor: FenriroVideoEditor? = null
        private set

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@HostApplication)
            modules(sdkModules(configJson, exportData))
        }
        // Null when the licence is refused (always, with the licence library's stand-in).
        editor = runCatching { FenriroVideoEditor.initialize(LICENSE_TOKEN) }.getOrNull()
    }

    companion object {
        const val LICENSE_TOKEN = "host-example-token"

        /** The host's feature settings (React Native config JSON) and export data; null for the defaults. */
        var configJson: String? = null
        var exportData: ExportData? = null

        /**
         * Every module of the SDK. Later modules replace what earlier ones bind: the AR module
         * replaces the flow's empty utility manager with the face-AR one, the gallery and the music
         * browser replace the editor's empty pickers, and the feature module comes last, so the
         * host's settings win.
         */
        fun sdkModules(configJson: String?, exportData: ExportData?): List<Module> = listOf(
            ArCloudKoinModule().module,
            VeExportKoinModule().module,
            VePlaybackSdkKoinModule().module,
            VeSdkKoinModule().module,
            VeUiSdkKoinModule().module,
            VeFlowKoinModule().module,
            FenriroEffectPlayerKoinModule().module,
            GalleryKoinModule().module,
            AudioBrowserKoinModule().module,
            FeatureModule(parseFeaturesConfig(configJson), exportData).getKoinModule(),
        )
    }
}
