/*
 * Checks that making a slide show is gated by the licence, and that the GIF maker writes a real
 * GIF from a test clip. Both slide-show tests place a test licence (expired or valid) and then run
 * the suspending SlideShowTask.makeVideo inside runBlocking with the same one-picture parameters.
 * The GIF test needs no licence. It checks the file's first six bytes against the GIF89a
 * signature.
 */
package com.fenriro.sdk.ve

import android.app.Application
import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.license.LicenseInvalidException
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.slideshow.SlideShowSource
import com.fenriro.sdk.ve.slideshow.SlideShowTask
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SlideShowAndGifTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Clears the licence after each test, so one test's expired or valid licence never carries
     * into the next.
     */
    @After
    fun tearDown() = TestLicense.clear()

    /**
     * Built fresh on each call: a single 40x30 bitmap picture, made into a 160x120 video in the
     * cache directory.
     */
    private fun params() = SlideShowTask.Params.create(
        app, Size(160, 120), File(app.cacheDir, "slides.mp4"),
        listOf(SlideShowSource.Picture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 500))
    )

    @Test
    fun slideShow_withExpiredLicence_isRefused() {
        TestLicense.place(valid = false)
        try {
            runBlocking { SlideShowTask.makeVideo(params()) }
            // Reached only if makeVideo returns normally; the catch of LicenseInvalidException
            // below is the passing path.
            fail("made a video without a valid licence")
        } catch (e: LicenseInvalidException) {
        }
    }

    @Test
    fun slideShow_withLicence_passesTheCheck_andStopsAtTheMissingEncoder() {
        TestLicense.place()
        // Any other failure passes, since only the licence check is under test; the error's text
        // becomes the assertion message.
        val error = runCatching { runBlocking { SlideShowTask.makeVideo(params()) } }.exceptionOrNull()
        assertTrue("$error", error != null && error !is LicenseInvalidException)
    }

    @Test
    fun gifMaker_makesAnAnimatedGif() {
        val gif = File(app.cacheDir, "cover.gif")
        assertTrue(GifMaker(FFmpeg(app)).make(VeTestMedia.video(app).path, GifMaker.Params(gif, 1000), true))
        assertEquals("GIF89a", String(gif.readBytes().copyOf(6)))
    }
}
