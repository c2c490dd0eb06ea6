/*
 * Checks which AR effect player provider the effect-player Koin module hands out for a given
 * licence and device hardware class. Each test places a licence, then calls start, which boots
 * Koin with that module plus test bindings for the context, hardware class, resolution, aspect
 * ratio and size resolution. It then reads providers back through getKoin. A face-AR licence on a
 * medium device yields a working camera effect player. Missing face AR or a low hardware class
 * yields SimpleEffectPlayerManager. tearDown stops Koin and clears the licence, so every test
 * starts a fresh container.
 */
package com.fenriro.sdk.engine

import android.content.Context
import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.AutoCutVideoSource
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.testing.TestLicense
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FenriroEffectPlayerKoinModuleTest {

    /**
     * The same hardware object backs both HardwareClassProvider and GLMediaResolutionProvider, so
     * both see the class chosen by the test.
     */
    private fun start(hardwareClass: HardwareClass) {
        val hardware = object : HardwareClassProvider {
            override fun provideHardwareClass() = hardwareClass
        }
        startKoin {
            modules(FenriroEffectPlayerKoinModule().module, module {
                single<Context> { RuntimeEnvironment.getApplication() }
                single<HardwareClassProvider> { hardware }
                single<MediaResolutionProvider> { GLMediaResolutionProvider(hardware) }
                single<AspectRatioProvider> { DefaultAspectRatioProvider() }
                // Width is the requested resolution and height is resolution divided by the
                // aspect, truncated; for example, 1080 with an aspect of 0.5625 gives a Size of
                // 1080×1920.
                single<MediaSizeResolver> {
                    object : MediaSizeResolver {
                        /**
                         * Exact resolutions are passed through unchanged.
                         */
                        override fun resolveResolution(resolution: VideoResolution.Exact) = resolution
                        /**
                         * Delegates to the Int overload with the resolution's size.
                         */
                        override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio) =
                            resolveSize(resolution.size, aspectRatio)
                        override fun resolveSize(resolution: Int, aspectRatio: AspectRatio) =
                            Size(resolution, (resolution / aspectRatio.aspect).toInt())
                    }
                }
            })
        }
    }

    /**
     * Koin refuses a second startKoin while one is running, so it is stopped after each test,
     * together with the placed licence.
     */
    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
    }

    @Test
    fun faceArLicenceOnCapableDeviceGivesTheFenriroEffectPlayer() {
        // A full licence limited to two faces, on a medium-class device.
        TestLicense.place(TestLicense.full().copy(maxFaces = 2))
        start(HardwareClass.PERF_C3_MEDIUM)

        val provider = getKoin().get<AREffectPlayerProvider>()
        assertTrue(provider.canApplyEffects())
        // Creating the provider initialised the utility manager with the unpacked resources folder.
        assertTrue(getKoin().get<EditorUtilityManager>().isInitialized())
        // single() also asserts that exactly one resource path was registered.
        assertTrue(UtilityManager.resourcePaths().single().endsWith("bnb-resources"))

        val player = provider.provideCameraEffectPlayer()
        var activated: String? = null
        // The assertion right after this call expects the listener to have already received the
        // path when loadEffectAsync returns.
        player.loadEffectAsync("effects/mask", object : OnEffectActivatedListener {
            override fun onEffectActivated(path: String) {
                activated = path
            }
        })
        assertEquals("effects/mask", activated)
        // The input manager is expected to be non-null for this player; a touch with id 0 at (1,
        // 2) is delivered to it.
        player.getInputManager()!!.onTouchesBegan(hashMapOf(0L to TouchParams(1f, 2f, 0L)))
        // A second request returns the same player instance.
        assertEquals(player, provider.provideCameraEffectPlayer())
    }

    @Test
    fun autoCutThemesComeFromTheTemplatesOnTheirOwnGlThread() {
        TestLicense.place()
        start(HardwareClass.PERF_C3_MEDIUM)
        // Two templates are written, b.json before a.json; the expected result holds only the text
        // of a.json.
        val templates = File(RuntimeEnvironment.getApplication().cacheDir, "templates").apply { mkdirs() }
        File(templates, "b.json").writeText("{\"theme\":\"b\"}")
        File(templates, "a.json").writeText("{\"theme\":\"a\"}")

        val themes = runBlocking {
            getKoin().get<ThemeProvider>().provide(
                AutoCutRequest(15, 1),
                ThemeParams(listOf(AutoCutVideoSource("/clip.mp4", 0f, 2f)), templates.path, templates.path)
            ) { true }
        }
        assertEquals(listOf("{\"theme\":\"a\"}"), themes)
    }

    @Test
    fun withoutFaceArInTheLicenceTheFallbackHasNoEffects() {
        // Face AR is switched off while the rest of the licence stays full; even high-class
        // hardware then gets the fallback.
        TestLicense.place(TestLicense.full().copy(supportsFaceAR = false))
        start(HardwareClass.PERF_C4_HIGH)

        val provider = getKoin().get<AREffectPlayerProvider>()
        assertTrue(provider is SimpleEffectPlayerManager)
        assertFalse(provider.canApplyEffects())
    }

    @Test
    fun aWeakDeviceGetsTheFallbackEvenWithTheLicence() {
        TestLicense.place()
        // The default licence is placed, yet the low hardware class alone leads to the fallback.
        start(HardwareClass.PERF_C1_LOW)

        assertTrue(getKoin().get<AREffectPlayerProvider>() is SimpleEffectPlayerManager)
    }
}
