package com.fenriro.sdk.veui.ui

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import localserver.GiphyRoutes
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** GIF stickers and blur areas, opened from the flow's editor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class StickersAndBlurTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    /** Clicks a view of the screen shown, past the editor's interval between clicks. */
    private fun VideoCreationActivity.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shown!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Job 5: a sticker picked in the dialog is placed on the video as an object effect. */
    @Test
    fun pickedStickerIsPlacedOnVideo() {
        val root = File(app.cacheDir, "giphy").apply { File(this, "gifs").mkdirs() }
        File(root, "gifs/cat.gif").writeBytes(GIF_2X2)
        File(root, "gifs/cat.preview.gif").writeBytes(GIF_1X1)
        goOnline(app)
        LocalServer(root).add(GiphyRoutes("gifs", "key")).use { server ->
            val timelineViews = getKoin().get<TimelineViewProvider>(named(TIMELINE_VIEWS))
            loadKoinModules(module {
                single { GifPickerConfigurations(giphyApiKey = "key") }
                single { GiphyApiService(get(named("internetAvailabilityInterceptor")), get(), server.url(GiphyRoutes.ENDPOINT)) }
                // Robolectric's ImageDecoder opens no file descriptors on SDK 35, which ImageView.setImageURI
                // needs for the sticker's icon on the object editor's timeline: that icon stays empty here
                single<TimelineViewProvider>(named(TIMELINE_VIEWS)) {
                    object : TimelineViewProvider by timelineViews {
                        override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double) =
                            if (info is ObjectEffect.StickerEffect) View(context) else timelineViews.provideView(context, info, timeMsPerPixel)
                    }
                }
            })
            val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
            activity.click(R.id.editorStickersBtn)
            lateinit var sticker: ImageView
            waitFor {
                val dialog = activity.supportFragmentManager.fragments.firstNotNullOfOrNull {
                    it.childFragmentManager.findFragmentByTag(EditorStickersDialog.TAG)
                }
                val list = dialog?.view?.findViewById<RecyclerView>(R.id.editorStickersRv)
                val item = list?.takeIf { it.childCount > 0 }?.getChildAt(0) as? ImageView
                item?.getTag(R.id.tag_editor_sticker_data)?.also { sticker = item } != null
            }
            sticker.performClick()
            idle()
            activity.click(R.id.playbackControllerDoneButton)

            // placed from the preview, then its full-size GIF replaces the file
            val viewModel = activity.getViewModel<EditorViewModel>()
            waitFor { (viewModel.objectsEffectsData.value.orEmpty().singleOrNull() as? ObjectEffect.StickerEffect)?.isHiRes == true }
            val placed = viewModel.objectsEffectsData.value!!.single() as ObjectEffect.StickerEffect
            assertEquals("cat", placed.title)
            assertEquals(Size(2, 2), VideoEffectsHelper.gifDecoderProvider.provide(placed.uri).getSize())
        }
    }

    /** Job 7: a blur area added in the blur editor is applied to the video. */
    @Test
    fun blurAreaIsApplied() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        activity.click(R.id.editorBlurEffectsBtn)
        assertTrue(activity.shown is BlurEffectEditorFragment)

        val actions = activity.shown!!.requireView().findViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        actions.getChildAt(0).performClick() // a round area
        activity.click(R.id.playbackControllerDoneButton)

        val editor = activity.getViewModel<EditorViewModel>()
        waitFor { editor.objectsEffectsData.value.orEmpty().isNotEmpty() }
        val blur = editor.objectsEffectsData.value!!.single() as ObjectEffect.BlurEffect
        assertEquals(ObjectEffect.BlurEffect.ShapeType.Circle, blur.type)
        assertTrue(editor.effectsRepository.containsBlurEffect())
    }

    private companion object {
        const val TIMELINE_VIEWS = "objectEffectTimelineViewProvider"

        /** Small real GIFs of one red frame. */
        val GIF_1X1 = gif(1, 0x44, 0x01)
        val GIF_2X2 = gif(2, 0x84, 0x51)

        fun gif(side: Int, vararg lzw: Int) = byteArrayOf(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, side.toByte(), 0, side.toByte(), 0, 0x80.toByte(), 0, 0,
            0xFF.toByte(), 0, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, side.toByte(), 0, side.toByte(), 0, 0, 2, 2, lzw[0].toByte(), lzw[1].toByte(), 0, 0x3B
        )
    }
}
