/*
 * Robolectric tests of the editor flow's GIF stickers and blur areas. Each test launches
 * VideoCreationActivity from the editor with one test video, opens the stickers sheet or the blur
 * editor by tapping its button, and acts by clicks and drags. It then reads the result from
 * EditorViewModel's objectsEffectsData. The sticker tests serve GIF files from a folder in the
 * app's cache through a LocalServer with GiphyRoutes, and register the API key and endpoint with
 * Koin before launching. FlowTesting's setUp and tearDown run around every test.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.graphics.PixelFormat
import android.net.Uri
import android.util.Size
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.blur.BlurEffectTimelineEditorAction
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorFragment
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.widget.BoardView
import java.io.File
import kotlin.reflect.KClass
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** GIF stickers and blur areas, opened from the flow's editor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class StickersAndBlurTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    /**
     * A one-element array holding the file Uri of the test video; each test opens the editor with
     * it.
     */
    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    /** Job 5: a sticker picked in the sheet is placed on the video as an object effect. */
    @Test
    fun pickedStickerIsPlacedOnVideo() {
        // apply creates the gifs subfolder but returns root itself, which is the folder the server
        // serves.
        val root = File(app.cacheDir, "giphy").apply { File(this, "gifs").mkdirs() }
        // The full GIF and its preview differ in size (2x2 against 1x1), so the size of the placed
        // sticker's file shows which one ended up on the video.
        File(root, "gifs/cat.gif").writeBytes(GIF_2X2)
        File(root, "gifs/cat.preview.gif").writeBytes(GIF_1X1)
        // Going online before the sheet opens makes it list the stickers rather than show the
        // no-connection state that the offline test expects.
        goOnline(app)
        // use closes the server when the block ends, even if an assertion fails inside it.
        LocalServer(root).add(GiphyRoutes("gifs", "key")).use { server ->
            val timelineViews = getKoin().get<TimelineViewProvider>(named(TIMELINE_VIEWS))
            // The modules must be loaded before launch so the stickers sheet and the object editor
            // resolve this key, endpoint and provider.
            loadKoinModules(module {
                single { GifPickerConfigurations(giphyApiKey = "key") }
                // The sheet's requests go to the local server's URL for the route's endpoint
                // instead of a remote one.
                single(named("giphyEndpoint")) { server.url(GiphyRoutes.ENDPOINT) }
                // Robolectric's ImageDecoder opens no file descriptors on SDK 35, which ImageView.setImageURI
                // needs for the sticker's icon on the object editor's timeline: that icon stays empty here
                single<TimelineViewProvider>(named(TIMELINE_VIEWS)) {
                    // Kotlin delegation forwards every member to the captured provider, and only
                    // provideView is overridden: sticker effects get a plain View and all other
                    // effects get the original view.
                    object : TimelineViewProvider by timelineViews {
                        override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double) =
                            if (info is ObjectEffect.StickerEffect) View(context) else timelineViews.provideView(context, info, timeMsPerPixel)
                    }
                }
            })
            val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
            activity.click(R.id.editorStickersBtn)
            // The sheet is looked up by its tag in the shown fragment's child manager; the cast
            // throws if the button opened no such dialog.
            val sheet = activity.shown!!.childFragmentManager.findFragmentByTag(EditorStickersDialog.TAG) as EditorStickersDialog
            val list = sheet.requireView().requireViewById<RecyclerView>(R.id.editorStickersRv)
            // Items bind asynchronously once the server answers, so the test waits until the first
            // child carries its sticker data tag before tapping it.
            waitFor { (list.getChildAt(0) as? ImageView)?.getTag(R.id.tag_editor_sticker_data) != null }
            FlowTesting.click(list.getChildAt(0))
            // Done commits the placed sticker back to the editor, whose view model is read next.
            activity.click(R.id.playbackControllerDoneButton)

            // placed from the preview, then its full-size GIF replaces the file
            val viewModel = activity.getViewModel<EditorViewModel>()
            // Waiting for isHiRes covers both steps: the sticker is placed from the preview first
            // and reaches true only after the full-size GIF has replaced the file.
            waitFor { (viewModel.objectsEffectsData.value.orEmpty().singleOrNull() as? ObjectEffect.StickerEffect)?.isHiRes == true }
            val placed = viewModel.objectsEffectsData.value!!.single() as ObjectEffect.StickerEffect
            assertEquals("cat", placed.title)
            // A 2x2 size proves the placed Uri points at cat.gif and not at the 1x1 preview.
            assertEquals(Size(2, 2), VideoEffectsHelper.gifDecoderProvider.provide(placed.uri).getSize())
        }
    }

    /** Offline, the stickers sheet shows the no-connection state; Retry once online lists the stickers. */
    @Test
    fun stickersOfflineShowNoConnectionThenRetry() {
        val root = File(app.cacheDir, "giphy").apply { File(this, "gifs").mkdirs() }
        // goOnline is not called before launch, so the sheet opens offline and shows the
        // no-connection view.
        File(root, "gifs/cat.gif").writeBytes(GIF_1X1)
        LocalServer(root).add(GiphyRoutes("gifs", "key")).use { server ->
            loadKoinModules(module {
                single { GifPickerConfigurations(giphyApiKey = "key") }
                single(named("giphyEndpoint")) { server.url(GiphyRoutes.ENDPOINT) }
            })
            val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
            activity.click(R.id.editorStickersBtn)
            val sheet = activity.shown!!.childFragmentManager.findFragmentByTag(EditorStickersDialog.TAG) as EditorStickersDialog
            val offline = sheet.requireView().requireViewById<View>(R.id.editorStickersNoConnection)
            waitFor { offline.isShown }
            assertEquals(app.getString(R.string.connection_view_title), offline.requireViewById<TextView>(R.id.noConnectionTitleView).text)

            // The retry is tapped only after going online; otherwise it would find the sheet
            // offline again.
            goOnline(app)
            FlowTesting.click(offline.requireViewById(R.id.noConnectionRetryButton))
            val list = sheet.requireView().requireViewById<RecyclerView>(R.id.editorStickersRv)
            // Both conditions are needed: the list fills and the no-connection view hides.
            waitFor { list.childCount > 0 && !offline.isShown }
        }
    }

    /** Job 7: a blur area added in the blur editor is moved by a finger and applied to the video. */
    @Test
    fun blurAreaIsApplied() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        activity.click(R.id.editorBlurEffectsBtn)
        val blurEditor = activity.shown as BlurEffectEditorFragment
        val board = blurEditor.requireView().requireViewById<BoardView>(R.id.timelineEffectEditorBoardView)
        // Without this call the surface never reports a size under Robolectric, so the board would
        // get no viewport to draw the blur area in.
        blurEditor.requireView().requireViewById<SurfaceView>(R.id.timelineEffectEditorSurfaceView).giveSize()
        waitFor { board.screenViewport != null } // the player gives the board the video's area once it has the surface's size
        FlowTesting.click(blurAction(blurEditor, BlurEffectTimelineEditorAction.AddCircle::class))
        // The added effect is captured before the drag so its position can be compared with the
        // applied one.
        val added = activity.getViewModel<BlurEffectEditorViewModel>().currentEffects.single()
        // The drag moves 60 pixels down and not across, which is why the check below compares only
        // y.
        FlowTesting.drag(board, 0f, 60f)
        activity.click(R.id.playbackControllerDoneButton)

        val editor = activity.getViewModel<EditorViewModel>()
        waitFor { editor.objectsEffectsData.value.orEmpty().isNotEmpty() }
        val blur = editor.objectsEffectsData.value!!.single() as ObjectEffect.BlurEffect
        assertEquals(ObjectEffect.BlurEffect.ShapeType.Circle, blur.type)
        // The applied area lies lower than where it was added, so the drag on the board reached
        // the effect.
        assertTrue(blur.coordinatesParams.y > added.coordinatesParams.y)
        // Besides the view model's list, the effects repository also has to hold the blur for it
        // to be applied to the video.
        assertTrue(editor.effectsRepository.containsBlurEffect())
    }

    /** On leaving with changes, Cancel keeps editing, Reset drops the changes and closes the blur editor. */
    @Test
    fun blurResetDiscardsChanges() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        activity.click(R.id.editorBlurEffectsBtn)
        val blurEditor = activity.shown as BlurEffectEditorFragment
        // Adding a square makes a change, and only with changes does Cancel ask through the alert
        // dialog.
        FlowTesting.click(blurAction(blurEditor, BlurEffectTimelineEditorAction.AddSquare::class))

        // Taps Cancel, then the given button of the alert dialog that Cancel opens in the blur
        // editor's child fragment manager.
        fun leave(button: Int) {
            activity.click(R.id.playbackControllerCancelButton)
            val dialog = blurEditor.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
            FlowTesting.click(dialog.requireView().requireViewById(button))
        }
        // The negative button (Cancel) closes only the dialog, so the blur editor stays shown.
        leave(com.fenriro.sdk.core.ui.R.id.alertNegativeButton)
        assertTrue(activity.shown is BlurEffectEditorFragment)
        // The positive button (Reset) drops the added square and returns to the editor.
        leave(com.fenriro.sdk.core.ui.R.id.alertPositiveButton)

        assertTrue(activity.shown is EditorFragment)
        // An empty list shows that the square was discarded and not applied.
        assertTrue(activity.getViewModel<EditorViewModel>().objectsEffectsData.value.orEmpty().isEmpty())
    }

    /** The blur editor's action of the given kind. */
    private fun blurAction(screen: BlurEffectEditorFragment, kind: KClass<*>) =
        screen.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).children
            .single { kind.isInstance((it.tag as? TimelineEffectEditorActionButton)?.action) }

    private companion object {
        /**
         * The same qualifier is used both to read the registered timeline view provider and to
         * register its replacement, so the two must match.
         */
        const val TIMELINE_VIEWS = "objectEffectTimelineViewProvider"

        /** Small real GIFs of one red frame. */
        val GIF_1X1 = gif(1, 0x44, 0x01)
        /**
         * Built by the same function as GIF_1X1, with a different side and two different LZW data
         * bytes.
         */
        val GIF_2X2 = gif(2, 0x84, 0x51)

        /**
         * side is stored with toByte, so values above 255 do not fit; lzw must hold at least two
         * values, or indexing throws, and only the first two are used.
         */
        fun gif(side: Int, vararg lzw: Int) = byteArrayOf(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, side.toByte(), 0, side.toByte(), 0, 0x80.toByte(), 0, 0,
            0xFF.toByte(), 0, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, side.toByte(), 0, side.toByte(), 0, 0, 2, 2, lzw[0].toByte(), lzw[1].toByte(), 0, 0x3B
        )
    }
}

/** The video's surface gets its size, as a device's window gives it when the screen shows: the player sets the video's area. */
internal fun SurfaceView.giveSize() =
    shadowOf(this).fakeSurfaceHolder.callbacks.forEach { it.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height) }
