/*
 * Builds one Koin module from the feature settings and optional export data. The module block runs
 * during construction and reads both constructor parameters then, while each definition's lambda
 * runs only when Koin resolves it. Feature definitions are added first and export definitions
 * last. Many are conditional, so a feature whose config is absent leaves its type unregistered
 * rather than bound to a default. Dependencies fetched with get() and named qualifiers must be
 * resolvable from modules loaded alongside this one.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.domain.AutocutRecommendedSoundProvider
import com.fenriro.sdk.audiobrowser.feedfm.AutoCutFenriroTrackLoader
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmContentProvider
import com.fenriro.sdk.audiobrowser.soundstripe.AutoCutSoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import org.json.JSONException
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

class FeatureModule(
    featuresConfig: ConfigParams,
    exportData: ExportData?,
) {
    /**
     * A null exportData adds nothing. Otherwise a WatermarkProvider is added only when the
     * watermark has text, and an ExportParamsProvider is always added. Both are factories, so each
     * injection builds a new instance.
     */
    private fun Module.addExportData(exportData: ExportData?) {
        exportData
            ?.let {
                exportData
                    .watermark()
                    ?.text()
                    ?.let { watermarkText ->
                        factory<WatermarkProvider> { WatermarkProviderImpl(get(), watermarkText) }
                    }

                factory<ExportParamsProvider> {
                    ExportParamsProviderImpl(
                        exportUri = get(named("exportDir")),
                        watermarkBuilder = get(),
                        exportData = exportData,
                    )
                }
            }
    }

    private fun Module.addMubertDefinitions(featuresConfig: ConfigParams) {
        // A missing params object returns before anything is registered.
        val mubertParams = featuresConfig.musicConfig.params ?: return
        try {
            // Copies every key into a map so both values can be read by name. A failing read
            // throws JSONException, which is caught below.
            val params = mubertParams.keys().asSequence().associateWith { mubertParams.get(it) }
            val licence = params["mubertLicence"] as? String
            val token = params["mubertToken"] as? String

            // Both entries must be present and be Strings. A missing or non-String entry leaves
            // MubertApiConfig unregistered without raising an error.
            if (licence != null && token != null) {
                single { MubertApiConfig(licence, token) }
            }
        } catch (e: JSONException) {
            // Mubert stays unconfigured when its params can't be read
        }
    }

    private fun Module.addFeatureDefinitions(featuresConfig: ConfigParams) {
        // Binds the configured provider instance itself under a name, so it can coexist with the
        // recommended-sounds binding of the same type.
        single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { featuresConfig.musicConfig.provider }

        // The host's own music library is where AutoCut's recommended sound is picked.
        featuresConfig.musicConfig.musicLibraryConfig?.let { config ->
            single { config }
            single<ContentFeatureProvider<TrackData, Fragment>>(named("recommendedSoundsMusicTrackProvider")) {
                AutocutRecommendedSoundProvider()
            }
        }

        // The match is exact and case-sensitive, so any other provider name skips Mubert setup.
        if (featuresConfig.musicConfig.providerName == "mubert") {
            addMubertDefinitions(featuresConfig)
        }

        featuresConfig.aiClippingConfig?.let { config ->
            single { AutoCutConfig(config.audioDataUrl, config.audioTracksUrl) }
            single<AutoCutTrackLoader> {
                // Only "fenriroMusic" uses the FeedFm loader. Every other provider name, "mubert"
                // included, gets the Soundstripe loader.
                if (featuresConfig.musicConfig.providerName == "fenriroMusic") {
                    // The content provider is resolved only when the loader is first created, so
                    // it is needed only if AutoCut runs with this provider.
                    AutoCutFenriroTrackLoader(get<FeedFmContentProvider>())
                } else {
                    AutoCutSoundstripeTrackLoader(get<SoundstripeApiService>())
                }
            }
        }

        featuresConfig.aiCaptionsConfig?.let { config ->
            // The captions service initialised from the host's settings, as from the flow's intent
            // extras (which, when they carry them, still win).
            single {
                CaptionsApiService(get(named("internetAvailabilityInterceptor"))).apply {
                    initialize(
                        bundleOf(
                            CaptionsApiService.ARG_API_KEY to config.apiKey,
                            CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL to config.uploadUrl,
                            CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL to config.transcribeUrl
                        )
                    )
                }
            }
        }

        val editorConfig = featuresConfig.scaleConfig
        // When scaling is enabled, this module adds no editorVideoScaleType definition.
        if (!editorConfig.enabled) {
            factory(named("editorVideoScaleType")) { PlayerScaleType.CENTER_INSIDE }
        }

        // featuresConfig.draft.config is read again on each resolution.
        factory { featuresConfig.draft.config }

        featuresConfig.gifPickerConfig?.let { gifPickerConfig ->
            factory { GifPickerConfigurations(gifPickerConfig.giphyApiKey) }
        }
    }

    private val koinModule = module {
        // createdAtStart makes Koin build this when it starts, so the backend repository and IO
        // dispatcher must already be resolvable at that point.
        single(createdAtStart = true) {
            ArEffectsRepositoryProvider(
                get(named("backendArEffectsRepository")),
                get(named("ioDispatcher"))
            )
        }
        addFeatureDefinitions(featuresConfig)
        addExportData(exportData)
    }

    /**
     * Returns the same Module instance, built at construction, on every call.
     */
    fun getKoinModule(): Module {
        return koinModule
    }
}
