/*
 * Exercises VideoEffectsHelper, the catalogue that lists visual, speed, equalizer and transition
 * effects and builds their drawables. The licence placed through TestLicense decides which visual,
 * speed and equalizer effects appear. Transitions and the auto-cut lists are asserted
 * independently of it. The tests also check factory methods for speed, LUT, text, GIF and caption
 * effects, including each drawable's type number. GifDecoderProvider is a settable hook on the
 * helper, so a stub decoder can stand in and its release can be observed. The licence is cleared
 * after each test.
 */
package com.fenriro.sdk.engine

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.`object`.GifDecoder
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.testing.TestLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class VideoEffectsHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun catalogueOffersTheLicensedEffectsAndBuildsTheirDrawables() {
        // Ids 101, 201, 202 and 301 plus an id of 999 are licensed; of the visual effects only
        // acid_whip, whose id is 101, is offered.
        TestLicense.place(TestLicense.full().copy(postProcessingEffects = setOf(101L, 201L, 202L, 301L, 999L)))

        val fx = VideoEffectsHelper.takeAvailableFxEffects(context)
        assertEquals(listOf("acid_whip"), fx.map { it.id })
        val acid = fx.single().provide() as VisualEffectDrawable
        assertTrue(acid is AcidDrawable)
        // Visual effect drawables report type 1, and the id maps back from the drawable class to
        // 101.
        assertEquals(1, acid.type)
        assertEquals(101L, VideoEffectsHelper.getIdByEffectClass(acid.javaClass))
        // The renderer is a real GL program over the frame.
        acid.createEffectRenderer(Size(64, 64)).release()

        // Speed effects come in this order: slow motion, then rapid.
        assertEquals(listOf("slow_motion", "rapid"), VideoEffectsHelper.takeAvailableSpeedEffects(context).map { it.id })
        val baritone = VideoEffectsHelper.takeAvailableEqualizerEffects(context).single().provide() as EqualizerEffect
        // The equalizer effect's audio filter graph begins with asetrate=, which changes the
        // sample rate to shift pitch.
        assertTrue(baritone.filterGraph.startsWith("asetrate="))

        // Transitions do not depend on the licence; each gets the transition length.
        val transitions = VideoEffectsHelper.takeAvailableTransitionEffects(context)
        // Ten transitions are offered.
        assertEquals(10, transitions.size)
        val fade = transitions.single { it.id == "fade" }.provide() as BaseTransitionEffectDrawable
        // The fade transition is built with a 0.5 s duration and type 8.
        assertEquals(0.5f, fade.durationSec)
        assertEquals(8, fade.type)

        // The auto-cut lists ignore the licence and include the auto-cut-only effects.
        assertEquals(43, VideoEffectsHelper.takeAllFxEffectsAutoCut(context).size)
        assertEquals(27, VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context).size)
    }

    @Test
    fun catalogueNamesAndDrawsEachEffectApart() {
        TestLicense.place()
        // The auto-cut list adds its own 18 effects to the licensed ones.
        val effects = (VideoEffectsHelper.takeAvailableFxEffects(context) + VideoEffectsHelper.takeAllFxEffectsAutoCut(context))
            .distinctBy { it.id } + VideoEffectsHelper.takeAvailableSpeedEffects(context)
        val voices = VideoEffectsHelper.takeAvailableEqualizerEffects(context)
        val transitions = VideoEffectsHelper.takeAvailableTransitionEffects(context)

        // Visual, speed and equalizer entries are named through nameRes, and transitions through
        // titleRes.
        val names = (effects + voices).map { context.getString(it.nameRes) } + transitions.map { context.getString(it.titleRes) }
        val icons = (effects + voices).map { it.iconRes } + transitions.flatMap { listOf(it.iconRes, it.thumbRes) }
        // All 66 names are distinct, and the first licensed visual effect is named "Acid whip".
        assertEquals(66, names.toSet().size)
        assertEquals("Acid whip", names.first())
        // No two share an icon (the fallback would), and each one draws.
        assertEquals(icons.size, icons.toSet().size)
        icons.forEach { assertTrue(context.getDrawable(it) != null) }
        // Each visual and speed effect marks the timeline in its own colour.
        assertEquals(49, effects.map { it.colorRes }.toSet().size)
    }

    @Test
    fun speedEffectsAreChosenBySpeedAndCheckIt() {
        // A speed below 1 gives a plain SpeedEffectDrawable that keeps that speed.
        assertEquals(0.5f, (VideoEffectsHelper.createSpeedEffect(0.5f) as SpeedEffectDrawable).speed)
        // A speed of 2 gives a RapidEffect of type 3.
        assertTrue(VideoEffectsHelper.createSpeedEffect(2f) is RapidEffect)
        assertEquals(3, VideoEffectsHelper.createSpeedEffect(2f).type)
        // RapidEffect rejects a slow speed such as 0.5 with IllegalArgumentException.
        runCatching { RapidEffect(0.5f) }.also { assertTrue(it.exceptionOrNull() is IllegalArgumentException) }
    }

    @Test
    fun lutTextGifAndCaptionDrawables() {
        val lutFile = File(context.cacheDir, "lut.png")
        // A blank 512×512 PNG serves as the LUT image.
        FileOutputStream(lutFile).use { Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val lut = VideoEffectsHelper.createLutEffect(lutFile.path, Size(64, 64))
        // The LUT file path becomes the drawable's cache key, and LUT effects report type 0.
        assertEquals(lutFile.path, lut.cacheKey)
        assertEquals(0, lut.type)

        val uuid = UUID.randomUUID()
        // Eight coordinates, four x/y pairs spanning a 10×10 square.
        val rect = RectParams().apply { set(0f, 0f, 10f, 0f, 0f, 10f, 10f, 10f) }
        val text = VideoEffectsHelper.createTextEffect(uuid, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), rect)
        // Text effects report type 7 and keep the UUID they were given.
        assertEquals(7, text.type)
        assertSame(uuid, text.uuid)
        text.createEffectRenderer(Size(64, 64)).render(1, 0, rect.renderParams, 0f, 0f)

        var released = false
        // The stub decoder reports two frames of 100 ms and 200 ms and records when it is
        // released.
        VideoEffectsHelper.gifDecoderProvider = com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider {
            object : GifDecoder {
                override fun frameToTexture(frameIndex: Int) {}
                override fun getSize() = Size(4, 4)
                override fun getFrameDurationsMs() = listOf(100L, 200L)
                override fun release() { released = true }
            }
        }
        val gif = VideoEffectsHelper.createGifEffect(uuid, Uri.parse("file:///sticker.gif"), rect)
        assertEquals(2, gif.type)
        // Rendering at a time of 0.25 and then releasing the renderer must release the decoder
        // too.
        gif.createEffectRenderer(Size(64, 64)).apply { render(1, 0, rect.renderParams, 0.25f, 0f) }.release()
        assertTrue(released)

        val captions = VideoEffectsHelper.createCaptionsEffect(uuid, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), rect)
        // Caption effects report type 10.
        assertEquals(10, captions.type)
        val copy = (captions as com.fenriro.sdk.core.Copyable<*>).createCopy() as VisualEffectDrawable
        // The copy gets its own render-params provider instead of sharing the original rect.
        assertNotSame(rect, copy.renderParamsProvider)
        // No visual effect is built for the id "frames2".
        assertNull(VideoEffectsHelper.createFxEffect(context, "frames2"))
    }
}
