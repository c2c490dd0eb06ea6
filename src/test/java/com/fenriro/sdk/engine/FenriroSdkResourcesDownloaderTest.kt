/*
 * Tests downloading the SDK resources archive from a local HTTP server into app storage and
 * unpacking it for the effect player. The test fakes free space with ShadowStatFs. The first test
 * builds a zip under the server root and downloads it. It then checks that the saved copy matches
 * byte for byte and that EffectPlayerResourceManager extracts the model from it. The second test
 * checks that a missing archive, or one larger than the reported space, gives false and leaves no
 * file.
 */
package com.fenriro.sdk.engine

import com.fenriro.sdk.effectplayer.adapter.EffectPlayerResourceManager
import com.fenriro.sdk.effectplayer.adapter.FenriroSdkResourcesDownloader
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FenriroSdkResourcesDownloaderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Files placed under root are served by the LocalServer at matching relative paths.
     */
    private val root = File(app.cacheDir, "resources-server").apply { mkdirs() }
    private val server = LocalServer(root)
    private val storage = File(app.filesDir, "sdk").apply { mkdirs() }

    /**
     * Closing the server after each test releases it.
     */
    @After
    fun tearDown() = server.close()

    @Test
    fun downloadedResourcesAreUnpackedForTheEffectPlayer() {
        val zip = File(root, "resources/bnb-resources.zip")
        zip.parentFile!!.mkdirs()
        // The archive holds two directory entries and a 1000-byte model whose bytes count 0, 1, 2
        // and onward, wrapping as bytes.
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("bnb-resources/"))
            out.putNextEntry(ZipEntry("bnb-resources/android_nn/"))
            out.putNextEntry(ZipEntry("bnb-resources/android_nn/model.bin"))
            out.write(ByteArray(1000) { it.toByte() })
            out.closeEntry()
        }
        // Total, free and available block counts of 100 for the storage folder.
        ShadowStatFs.registerStats(storage, 100, 100, 100)

        assertTrue(runBlocking { FenriroSdkResourcesDownloader.download(storage, server.url("resources/bnb-resources.zip")) })
        // The download is stored under RESOURCES_ZIP unchanged.
        assertArrayEquals(zip.readBytes(), File(storage, EffectPlayerResourceManager.RESOURCES_ZIP).readBytes())

        val manager = EffectPlayerResourceManager(app.assets, storage, extractExternalResources = true)
        assertTrue(manager.init())
        // Unpacking puts the model into nnDirPath at its full 1000 bytes.
        assertEquals(1000L, File(manager.nnDirPath, "model.bin").length())
    }

    @Test
    fun aMissingArchiveOrTooLittleSpaceIsRefused() {
        ShadowStatFs.registerStats(storage, 100, 100, 100)
        // The server has no none.zip, so the download reports false.
        assertFalse(runBlocking { FenriroSdkResourcesDownloader.download(storage, server.url("resources/none.zip")) })

        File(root, "big.zip").writeBytes(ByteArray(300_000))
        // Only one free block is left, which the download treats as too little for the
        // 300,000-byte archive.
        ShadowStatFs.registerStats(storage, 100, 1, 1)
        assertFalse(runBlocking { FenriroSdkResourcesDownloader.download(storage, server.url("big.zip")) })
        // The refused download leaves no archive file behind.
        assertFalse(File(storage, EffectPlayerResourceManager.RESOURCES_ZIP).exists())
    }
}
