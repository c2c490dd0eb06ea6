/*
 * Checks that the host's config JSON and export data, set on HostApplication's static fields,
 * decide which definitions the Koin graph hands out. It also checks that the parsers fall back to
 * defaults when the input is missing or broken. ConfiguredHost writes both fields and then calls
 * super.onCreate, so the graph the host starts is built with them in place. tearDown stops Koin
 * and nulls the fields so the next test's application starts from nothing. The two parser tests
 * call parseFeaturesConfig and parseSettings directly, without going through Koin.
 */
package com.fenriro.sdk.ve.flow

import androidx.fragment.app.Fragment
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.core.models.enums.RenditionType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.ExportData
import unnamed.ExportParamsProviderImpl
import unnamed.MediaType
import unnamed.SettingKey
import unnamed.Theme
import unnamed.parseFeaturesConfig
import unnamed.parseSettings

/** Job 5: the React Native host's config JSON and export data, through FeatureModule, change what the flow uses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReactNativeConfigTest.ConfiguredHost::class)
class ReactNativeConfigTest {

    /** The host example with a React Native host's settings. */
    class ConfiguredHost : HostApplication() {
        override fun onCreate() {
            // Both fields are assigned before super.onCreate, so they are already set when the
            // host's own start-up runs.
            HostApplication.configJson = """{"audioBrowser": {"source": "fenriroMusic"}, "editorConfig": {"enableVideoAspectFill": false},
                "draftsConfig": {"option": "disabled"}, "gifPickerConfig": {"giphyApiKey": "key"},
                "aiClipping": {"audioDataUrl": "http://127.0.0.1/data", "audioTracksUrl": "http://127.0.0.1/tracks"}}"""
            HostApplication.exportData = ExportData(ExportData.Watermark("host"))
            super.onCreate()
        }
    }

    @After
    fun tearDown() {
        // The Koin context and the static fields both outlive the test instance, so each must be
        // reset here or the next test would inherit them.
        stopKoin()
        HostApplication.configJson = null
        HostApplication.exportData = null
    }

    @Test
    fun configAndExportData_changeTheFlowsDefinitions() {
        val koin = getKoin()
        // Each assertion ties one JSON key to one definition: the fenriroMusic source gives
        // FenriroMusicProvider, enableVideoAspectFill false gives CENTER_INSIDE, the disabled
        // drafts option gives DraftConfig.DISABLED, and the giphy key is passed through unchanged.
        assertTrue(koin.get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) is FenriroMusicProvider)
        assertEquals(PlayerScaleType.CENTER_INSIDE, koin.get<PlayerScaleType>(named("editorVideoScaleType")))
        assertEquals(DraftConfig.DISABLED, koin.get<DraftConfig>())
        assertEquals("key", koin.get<GifPickerConfigurations>().giphyApiKey)
        // Both aiClipping URLs are given, so the AutoCut config carries the tracks URL and the
        // autoCutConfigured flag is true.
        assertEquals("http://127.0.0.1/tracks", koin.get<AutoCutConfig>().audioTracksUrl)
        assertEquals(true, koin.get<Boolean>(named("autoCutConfigured")))
        assertTrue(koin.get<ExportParamsProvider>() is ExportParamsProviderImpl)
        // The host's export data names a watermark, so the provider must return a bitmap with a
        // nonzero width; the !! fails the test if it returns none.
        assertTrue(koin.get<WatermarkProvider>().getWatermarkBitmap()!!.width > 0)
    }

    @Test
    fun malformedOrMissingConfig_givesTheDefaults() {
        // Null, empty and unparseable input each take the same fallback: the simple music
        // provider, no AI clipping, drafts enabled with a prompt to save, and scaling enabled.
        for (raw in listOf(null, "", "{not json")) {
            val config = parseFeaturesConfig(raw)
            assertTrue(config.musicConfig.provider is SimpleMusicTrackProvider)
            assertNull(config.aiClippingConfig)
            assertEquals(DraftConfig.ENABLED_ASK_TO_SAVE, config.draft.config)
            assertTrue(config.scaleConfig.enabled)
        }
    }

    @Test
    fun gifPickerSettings_fromTheHostsOptions() {
        val options = JavaOnlyMap.of(
            "rating", "PG-13", "renditionType", "fixed_width", "theme", "dark",
            "mediaTypeConfig", JavaOnlyArray.of("sticker", "unknown"), "stickerColumnCount", 3
        )
        // With null as the second argument, only the options map shapes the result.
        val settings = parseSettings(options, null)
        assertEquals(RatingType.pg13, settings[SettingKey.rating])
        assertEquals(RenditionType.fixedWidth, settings[SettingKey.renditionType])
        assertEquals(Theme.Dark, settings[SettingKey.theme])
        // The unknown media type name does not make the parse fail; the result is sticker followed
        // by gif.
        assertEquals(listOf(MediaType.sticker, MediaType.gif), (settings[SettingKey.mediaTypeConfig] as Array<*>).toList())
        assertEquals(3, settings[SettingKey.stickerColumnCount])
    }
}
