/*
 * Exercises StickerLoader against a LocalServer whose GiphyRoutes serve GIF files from a cache
 * folder. setUp writes three named GIFs and an extra preview for dog-run. loader() starts Koin
 * with the veui module, a pass-through interceptor, the API key in GifPickerConfigurations, and an
 * endpoint taken from the server's URL. The tests read trending stickers, search results,
 * predefined ids and a file download through the loader. tearDown stops Koin, closes the server
 * and deletes the folder.
 */
package com.fenriro.sdk.veui

import android.app.Application
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import kotlinx.coroutines.runBlocking
import localserver.GiphyRoutes
import localserver.LocalServer
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** GIF stickers: trending, search, chosen ids and the full-size download from Giphy (the local stand-in). */
@RunWith(RobolectricTestRunner::class)
class StickersDataTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "giphy-server").apply { mkdirs() }
    private val server = LocalServer(root).add(GiphyRoutes("gifs", API_KEY))

    @Before
    fun setUp() {
        // Each file gets gif() bytes keyed by its index, so cat-dance holds gif(0) and the
        // download check can match it.
        listOf("cat-dance", "cat-sleep", "dog-run").forEachIndexed { i, name ->
            File(root, "gifs/$name.gif").apply { parentFile!!.mkdirs() }.writeBytes(gif(i))
        }
        // Only dog-run has its own preview file, which is why the last trending sticker's
        // previewUrl points at it.
        File(root, "gifs/dog-run.preview.gif").writeBytes(gif(9))
    }

    @After
    fun tearDown() {
        stopKoin()
        server.close()
        root.deleteRecursively()
    }

    private fun loader(apiKey: String): StickerLoader {
        startKoin {
            androidContext(app)
            modules(VeUiSdkKoinModule().module, module {
                // the device's network check is not what this test is about: requests go straight out
                single(named("internetAvailabilityInterceptor")) { Interceptor { it.proceed(it.request()) } }
                single { GifPickerConfigurations(giphyApiKey = apiKey, giphyRating = "g") }
                // The endpoint is read from the running server, so the loader's requests go to
                // this local server.
                single(named("giphyEndpoint")) { server.url(GiphyRoutes.ENDPOINT) }
            })
        }
        return getKoin().get()
    }

    @Test
    fun loadsTrendingSearchIdsAndFile() = runBlocking {
        val loader = loader(API_KEY)

        // An empty query at offset 0 gives the trending list in file order, with a total of three.
        val trending = loader.loadStickers("", 0)!!
        assertEquals(listOf("cat-dance", "cat-sleep", "dog-run"), trending.stickers.map { it.id })
        assertEquals(server.url("gifs/dog-run.preview.gif"), trending.stickers.last().previewUrl)
        assertEquals(3, trending.pagination!!.totalCount)

        // CAT matches both cat names regardless of case; offset 1 skips cat-dance, which leaves
        // only cat-sleep while the total stays 2.
        val search = loader.loadStickers("CAT", 1)!!
        assertEquals(listOf("cat-sleep"), search.stickers.map { it.id })
        assertEquals(2, search.pagination!!.totalCount)

        // Predefined ids come back in the order given, not in file order.
        assertEquals(listOf("dog-run", "cat-dance"), loader.loadPredefinedStickers("dog-run,cat-dance", 0)!!.stickers.map { it.id })

        val file = File(app.cacheDir, "sticker.gif")
        // The first trending sticker is cat-dance, so the downloaded bytes must equal gif(0).
        loader.loadStickerFile(file, trending.stickers.first().originalUrl)
        assertArrayEquals(gif(0), file.readBytes())
    }

    @Test
    fun wrongKeyIsNotFound() = runBlocking {
        // With a wrong key, the first request must throw NotFound; reaching fail() means nothing
        // was thrown.
        try {
            loader("wrong").loadStickers("", 0)
            fail()
        } catch (e: StickerLoadingException.NotFound) {
        }
    }

    /** A small real GIF (1x1, one frame), told apart by its colour. */
    private fun gif(colour: Int): ByteArray = byteArrayOf(
        0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80.toByte(), 0, 0,
        colour.toByte(), 0, 0, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B
    )

    private companion object {
        const val API_KEY = "giphy-key"
    }
}
