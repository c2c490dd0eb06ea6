package com.fenriro.sdk.core

import android.app.Application
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextImageUtils
import com.fenriro.sdk.core.render.text.TextRenderSettings
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.testing.TestLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer

/** Job 6: text is laid out and rasterized from a TrueType font, then rendered into a bitmap. */
@RunWith(RobolectricTestRunner::class)
class TextRenderingTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    /** A real TrueType font: Robolectric's runtime carries Android's fonts. */
    private fun font(): ByteBuffer {
        val file = File(app.cacheDir, "DroidSans.ttf")
        javaClass.classLoader!!.getResourceAsStream("fonts/DroidSans.ttf")!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return TextImageUtils.loadFontDataFromFile(file.path) as ByteBuffer
    }

    /** Leftmost and rightmost columns with ink in a width x height mask. */
    private fun inkColumns(mask: ByteBuffer, width: Int, height: Int): IntRange {
        val columns = (0 until width).filter { x -> (0 until height).any { y -> mask.get(y * width + x).toInt() != 0 } }
        return columns.first()..columns.last()
    }

    private fun mask(text: String, alignment: TextOnVideoAlignment, font: ByteBuffer): Pair<Int, ByteBuffer> {
        val pixels = ByteBuffer.allocateDirect(400 * 100)
        val size = TextImageUtils.makeTextTexture(
            font, text, pixels, 400, 100, 400, alignment, TextImageUtils.TextDirection.LEFT_TO_RIGHT
        )
        return size to pixels
    }

    @Test
    fun textMask_isFittedAndAligned() {
        val font = font()
        // Two lines of 100 px share the height: the font size fits them.
        val (size, start) = mask("Hi\nthere", TextOnVideoAlignment.START, font)
        assertTrue("font size $size", size in 30..60)
        val (_, end) = mask("Hi\nthere", TextOnVideoAlignment.END, font)
        val startInk = inkColumns(start, 400, 100)
        val endInk = inkColumns(end, 400, 100)
        assertTrue("start $startInk", startInk.first < 10)
        assertTrue("end $endInk", endInk.last > 390)
        assertEquals((startInk.last - startInk.first).toDouble(), (endInk.last - endInk.first).toDouble(), 1.0)

        // Without a usable font nothing is drawn.
        val (none, blank) = mask("Hi", TextOnVideoAlignment.CENTER, ByteBuffer.allocateDirect(64))
        assertEquals(0, none)
        assertTrue((0 until 400 * 100).all { blank.get(it).toInt() == 0 })
    }

    @Test
    fun renderManager_returnsABitmapOfTheAskedSize() {
        val manager = TextRenderManager(app.assets)
        manager.init()
        val bitmap = manager.renderBitmap("Hello", TextOnVideoAlignment.CENTER, font(), TextRenderSettings(), height = 120, width = 300)
        assertEquals(300, bitmap.width)
        assertEquals(120, bitmap.height)
        // Without a font the manager falls back to its small placeholder.
        val placeholder = manager.renderBitmap("Hello", TextOnVideoAlignment.CENTER, null, TextRenderSettings(), height = 120, width = 300)
        assertEquals(64, placeholder.width)
        manager.release()
    }
}
