/*
 * Exercises the AR effects repositories from ArCloudKoinModule under Robolectric, against a
 * LocalServer serving a temporary folder in the app cache. setUp writes one face mask zip and its
 * preview, fakes free disk space with ShadowStatFs, and starts Koin with the server's list URL
 * under the name arEffectsCloudUrl. tearDown stops Koin and the server and deletes the folder, so
 * each test starts fresh. The tests cover listing and download, HTTP and disk errors, the bundled
 * masks, and a listing with no masks folder.
 */
package com.fenriro.sdk.arcloud

import android.app.Application
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.ve.flow.FlowTesting
import kotlinx.coroutines.runBlocking
import localserver.ArEffectsRoutes
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.koin.android.ext.koin.androidContext

@RunWith(RobolectricTestRunner::class)
class ArEffectsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "ar-server").apply { mkdirs() }
    /**
     * The listing follows root/masks: the folder under it becomes arType, as the first test checks
     * with face.
     */
    private val server = LocalServer(root).add(ArEffectsRoutes("masks"))
    private lateinit var repository: ArEffectsRepository

    @Before
    fun setUp() {
        // a real mask zip: its files sit in a folder named like the zip, as the unpacker requires
        val zip = File(root, "masks/face/Glasses.zip").apply { parentFile!!.mkdirs() }
        // config.json holds the text the download test reads back; use closes the stream, which
        // finishes the zip.
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("Glasses/config.json"))
            out.write("{\"name\":\"Glasses\"}".toByteArray())
            out.putNextEntry(ZipEntry("Glasses/preview.png"))
            out.write(ByteArray(64) { it.toByte() })
        }
        // This file beside the zip is what the listing reports as the preview URL.
        File(root, "masks/face/Glasses.png").writeBytes(ByteArray(32))
        // 100000 total, free and available blocks let the disk-space check pass; a later test
        // re-registers zero free space.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)

        startKoin {
            androidContext(app)
            modules(
                ArCloudKoinModule().module,
                module { single(named("arEffectsCloudUrl")) { server.url(ArEffectsRoutes.LIST) } }
            )
        }
        // The server-backed repository, fetched by its Koin name.
        repository = getKoin().get(named("backendArEffectsRepository"))
    }

    @After
    fun tearDown() {
        // Needed because startKoin throws if a Koin context is already started, which would break
        // the next test's setUp.
        stopKoin()
        server.close()
        root.deleteRecursively()
    }

    @Test
    fun listsAndDownloadsMaskFromServer() = runBlocking {
        // The cast fails the test with ClassCastException if loading returned Error.
        val effects = (repository.getEffects() as EffectsLoadingResult.Success).data
        val glasses = effects.single { it.name == "Glasses" }
        assertEquals("face", glasses.arType)
        // The eTag must equal the zip's MD5 as LocalServer computes it.
        assertEquals(LocalServer.md5(File(root, "masks/face/Glasses.zip")), glasses.eTag)
        assertEquals(server.url("masks/face/Glasses.png"), glasses.preview)

        // loaded.uri must be the unpacked Glasses folder, since config.json is expected directly
        // in it.
        val loaded = (repository.getEffectData(glasses) as EffectsLoadingResult.Success).data
        assertEquals("{\"name\":\"Glasses\"}", File(loaded.uri, "config.json").readText())
        // After download the preview is a local file path, not the server URL.
        assertTrue(File(loaded.preview!!).isFile)
    }

    @Test
    fun missingMaskServerErrorAndFullDiskAreErrors() = runBlocking {
        // No Hat.zip exists under root, so the expected 404 must arrive wrapped in
        // MaskNotFoundException.
        val missing = repository.getEffectData(ArEffect(name = "Hat", uri = server.url("masks/Hat.zip")))
        assertEquals(404, ((missing as EffectsLoadingResult.Error).exception as MaskNotFoundException).code)

        // This handler answers 503 with an empty body, which must surface as
        // EffectsServerException carrying that code.
        server.route("/broken") { LocalServer.send(it, 503, "text/plain", ByteArray(0)) }
        val broken = repository.getEffectData(ArEffect(name = "Cap", uri = server.url("broken/Cap.zip")))
        assertEquals(503, ((broken as EffectsLoadingResult.Error).exception as EffectsServerException).code)

        // With zero free and available blocks, the Glasses download that succeeds in the first
        // test must now fail with NotEnoughDiskSpaceException.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 0, 0)
        val full = repository.getEffectData(ArEffect(name = "Glasses", uri = server.url("masks/face/Glasses.zip")))
        assertTrue((full as EffectsLoadingResult.Error).exception is NotEnoughDiskSpaceException)
    }

    @Test
    fun bundledEffects_areCopiedWithThePreviewAndConfigTheCodeReads() = runBlocking {
        // The flow's prioritised masks; the rest of the bundle (beauty, green screen) and the LUTs load after.
        val local = getKoin().get<ArEffectsRepositoryProvider>().provide(setOf("Hipster_v2", "AI_Glitch"))
        var masks = emptyList<ArEffect>()
        // The condition reloads getEffects on each call and is true only when the masks with
        // typeId 1001 are exactly these four names.
        FlowTesting.waitFor {
            masks = runBlocking { (local.getEffects() as? EffectsLoadingResult.Success)?.data.orEmpty() }.filter { it.typeId == 1001 }
            masks.map { it.name }.toSet() == setOf("Hipster_v2", "AI_Glitch", "Beauty", "Background")
        }
        // The mask name is the failure message; each mask needs both its preview file and a
        // config.json in its folder.
        masks.forEach { assertTrue(it.name, File(it.preview!!).isFile && File(it.uri, "config.json").isFile) }
        // Beauty's config must report intensity support as EffectConfigParser reads it.
        assertTrue(EffectConfigParser().isEffectSupportsIntensity(masks.single { it.name == "Beauty" }.uri))
        // Green screen offers the bundled backgrounds.
        assertEquals(2, File(masks.single { it.isBackgroundMask }.uri, "images").list()!!.size)
    }

    @Test
    fun listWithoutMaskFolderIsError() = runBlocking {
        // With the masks folder gone, getEffects must report Error rather than a Success.
        File(root, "masks").deleteRecursively()
        assertTrue(repository.getEffects() is EffectsLoadingResult.Error)
    }
}
