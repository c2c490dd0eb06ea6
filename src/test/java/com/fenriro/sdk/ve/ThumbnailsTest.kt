/*
 * Exercises thumbnail collection on its own thread and the decoding of a single cover frame. The
 * collector tests start a ThumbCollectorThread and send it request parameters, then a collect
 * command, on its handler. They then idle Robolectric's main looper in a polling loop so that the
 * results, which come back through VideoThumbsMessageHandler, reach the test's consumer. Shutdown
 * is sent before the asserts, so the thread is stopped even when one fails. The cover-frame test
 * starts Koin to obtain the renderer and decoder factories, and tearDown stops it after every
 * test.
 */
package com.fenriro.sdk.ve

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.CoverFrameExtractor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.ve.di.VeSdkKoinModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ThumbnailsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Only the cover-frame test starts Koin; stopping it here lets a later startKoin begin from
     * nothing.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun thumbCollector_collectsEveryThumbOfTheVideo() {
        val clip = VeTestMedia.video(app)
        // The consumer replaces this map on each delivery, so the wait loop always inspects the
        // latest one.
        var thumbs: Map<ParcelUuid, List<Bitmap>> = emptyMap()
        var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null
        val consumer = object : VideoThumbsMessageConsumer {
            override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) { thumbs = data }
            override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) { thumbsMeta = meta }
        }
        val handler = ThumbCollectorThread(app, VideoThumbsMessageHandler(consumer)).startAndGetHandler() as ThumbCollectorHandler
        val id = ParcelUuid(UUID.randomUUID())
        // Asks for four 80x60 thumbnails over the clip's 0..2000 range; the asserts below expect
        // that count and width.
        handler.sendRequestParams(
            ThumbRequestParams(
                ThumbRequestParams.ThumbsConfig(80, 60, 4, 2000),
                listOf(ThumbRequestParams.ThumbVideoRequestParams(id, Uri.fromFile(clip), 0L..2000L, Rotation.ROTATION_0))
            )
        )
        // Both messages go to one handler, so the collect command is handled after the parameters
        // it uses.
        handler.sendCollectAll()
        val end = System.currentTimeMillis() + 30_000
        // The map stays empty, and the condition stays true, until this id's list arrives with no
        // null entries; the loop gives up after 30 s.
        while (thumbs[id]?.all { it != null } != true && System.currentTimeMillis() < end) {
            // Results are posted to the main looper, which Robolectric runs only when idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        handler.sendShutdown()

        // The !! throws if the meta never arrived within the wait.
        assertEquals(4, thumbsMeta!!.totalThumbsCount)
        assertEquals(4, thumbs.getValue(id).size)
        thumbs.getValue(id).forEach { assertEquals(80, it.width) }
    }

    @Test
    fun thumbCollector_withWidthZero_keepsTheVideoShapeAtTheSetHeight() {
        var thumbs: Map<ParcelUuid, List<Bitmap>> = emptyMap()
        val consumer = object : VideoThumbsMessageConsumer {
            override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) { thumbs = data }
            override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {}
        }
        val handler = ThumbCollectorThread(app, VideoThumbsMessageHandler(consumer)).startAndGetHandler() as ThumbCollectorHandler
        val id = ParcelUuid(UUID.randomUUID())
        handler.sendRequestParams(
            ThumbRequestParams(
                ThumbRequestParams.ThumbsConfig(0, 60, 1, 2000),
                listOf(ThumbRequestParams.ThumbVideoRequestParams(id, Uri.fromFile(VeTestMedia.video(app)), 0L..2000L, Rotation.ROTATION_0))
            )
        )
        // Only the first frame is requested, so the loop below waits just for the list's first
        // element.
        handler.sendCollectFirstFrames()
        val end = System.currentTimeMillis() + 30_000
        while (thumbs[id]?.firstOrNull() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        handler.sendShutdown()

        // The 160x120 video at a height of 60 is 80 wide.
        val thumb = thumbs.getValue(id).first()
        assertEquals(80 to 60, thumb.width to thumb.height)
    }

    @Test
    fun coverFrame_decodedWithFfmpeg_isReadBackThroughGlStandIn() {
        // The factories below come from Koin; effectPlayerModule supplies the effect player and
        // resolution provider that the renderer factory takes.
        startKoin { androidContext(app); modules(VeSdkKoinModule().module, VeTestMedia.effectPlayerModule) }
        val bitmap = CoverFrameExtractor.extractBitmap(
            app,
            getKoin().get<IMaskRendererFactory>(),
            getKoin().get<VideoDecoderFactory>(),
            Uri.fromFile(VeTestMedia.video(app)),
            Effects(),
            500,
            Size(80, 60),
            VideoDrawParams(VideoScaleType.CenterCrop)
        )
        // extractBitmap may return null, so this is checked before the size assertion dereferences
        // the bitmap.
        assertNotNull(bitmap)
        assertTrue(bitmap!!.width == 80 && bitmap.height == 60)
    }
}
