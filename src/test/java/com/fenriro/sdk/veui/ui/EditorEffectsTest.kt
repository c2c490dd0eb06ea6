package com.fenriro.sdk.veui.ui

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import localserver.ArEffectsRoutes
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.fenriro.sdk.core.ui.R as CoreR

/** Job 2 of the editor: colour, visual and AR-mask effects picked from the editor's lists; the save-on-back dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class EditorEffectsTest {

    private val root = File(app.cacheDir, "ar-server")
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        FlowTesting.setUp()
        // one AR mask on the local server: a real zip whose files sit in a folder named like it
        ZipOutputStream(File(root, "masks/face/Glasses.zip").apply { parentFile!!.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("Glasses/config.json"))
            it.write("{}".toByteArray())
        }
        server = LocalServer(root).add(ArEffectsRoutes("masks"))
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        loadKoinModules(module { single(named("arEffectsCloudUrl")) { server.url(ArEffectsRoutes.LIST) } })
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        server.close()
        root.deleteRecursively()
    }

    private var previous: ActivityController<VideoCreationActivity>? = null

    /** FlowTesting.launch, but the screen before stops as on a device, so it no longer hears the shared session events. */
    private fun launch(intent: Intent): VideoCreationActivity {
        previous?.pause()?.stop()
        return Robolectric.buildActivity(VideoCreationActivity::class.java, intent).also { previous = it }.setup().get().also { idle() }
    }

    private fun editor() = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))

    private fun View.tap(id: Int) = click(requireViewById<View>(id))

    /** Holds the effect named [title] in the editor's effect list for a while, as a finger does. */
    private fun RecyclerView.hold(title: String) {
        val effects = { (adapter as ListAdapter<*, *>).currentList.map { (it as Effect).title } }
        waitFor { title in effects() }
        FlowTesting.drag(FlowTesting.swipeTo(this, effects().indexOf(title)), 0f, 0f, holdMs = 300)
    }

    /** Colour, visual and AR-mask effects applied from the editor's lists. */
    @Test
    fun effectsPickedFromTheEditorListsAreApplied() {
        val activity = editor()
        val view = activity.shown!!.requireView()
        val viewModel = activity.getViewModel<EditorViewModel>()
        val repository = viewModel.effectsRepository

        view.pickColor("Bright")
        waitFor { repository.containsColorEffect() }

        view.tap(R.id.editorVisualEffectsBtn)
        val effects = view.requireViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        effects.hold(activity.getString(viewModel.editorEffects.visual.first().nameRes))
        view.tap(R.id.playbackControllerDoneButton)
        assertTrue(repository.containsVisualEffect())

        view.tap(R.id.editorMaskEffectsBtn)
        effects.hold("Glasses") // not downloaded yet: downloads it
        waitFor { (effects.adapter as ListAdapter<*, *>).currentList.any { (it as Effect).title == "Glasses" && it.isLocal && !it.isDownloading } }
        effects.hold("Glasses")
        view.tap(R.id.playbackControllerDoneButton)
        assertTrue(repository.containsMaskEffect())
    }

    /** The visual and the time list show each effect's icon on its tile: a loaded picture, not none nor the dark placeholder shape. */
    @Test
    fun effectTilesShowTheirIcons() {
        val view = editor().shown!!.requireView()
        val tiles = view.requireViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        for ((list, type) in listOf(R.id.editorVisualEffectsBtn to 2001, R.id.editorTimeEffectsBtn to 2002)) {
            view.tap(list)
            waitFor {
                tiles.childCount > 0 && tiles.children.map { it as ActionableEffectView }
                    .all { it.effect.typeId == type && it.binding.effectImageView.drawable.let { icon -> icon != null && icon !is GradientDrawable } }
            }
            view.tap(R.id.playbackControllerDoneButton)
        }
    }

    /** The colour chosen in the editor's list; a tap on the video outside the list closes it. */
    private fun View.pickColor(name: String) {
        tap(R.id.editorLutsEffectsBtn)
        val colors = requireViewById<RecyclerView>(R.id.editorColorEffectsRv)
        val names = { (colors.adapter as ListAdapter<*, *>).currentList.map { (it as CheckableArEffect).arEffect.name } }
        waitFor { name in names() }
        click(FlowTesting.swipeTo(colors, names().indexOf(name)))
        tap(R.id.editorBoardView)
    }

    private fun Draft.color() = dir.walk().firstOrNull { it.name == "session.txt" }
        ?.let { SessionJsonSerializer.deserializeEditorEffects(it).color?.title }

    /** Next saves the draft when asked; back from the draft in the editor then asks to save or discard the change. */
    @Test
    fun backFromDraftAsksToSaveOrDiscard() {
        val editor = editor()
        editor.shown!!.requireView().tap(R.id.editorNextButton)
        val alert = editor.shown!!.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
        click(alert.requireView().requireViewById<View>(CoreR.id.alertPositiveButton))
        val drafts = getKoin().get<DraftManager>()
        waitFor { drafts.allDrafts.value.any { it.parent == null && it.durationMs > 0 } }
        val draft = drafts.allDrafts.value.first { it.parent == null && it.durationMs > 0 }
        editor.viewModel.stopExport(ExportStopReason.CANCEL)

        fun backFromDraft(choice: Int) {
            val activity = launch(VideoCreationActivity.startFromDrafts(app, draft))
            waitFor { activity.shown is EditorFragment }
            val view = activity.shown!!.requireView()
            val viewModel = activity.getViewModel<EditorViewModel>()
            // the draft's effects load first (the editor waits for them, back included)
            waitFor { !viewModel.isEffectsLoading }
            view.pickColor("Bright")
            waitFor { viewModel.effectsRepository.containsColorEffect() }
            view.tap(R.id.editorBackView)
            waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
            click(shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(choice))
            waitFor { activity.shown !is EditorFragment }
        }
        backFromDraft(R.id.editorDiscardChangesButton)
        assertTrue(drafts.allDrafts.value.none { it.color() == "Bright" })
        backFromDraft(R.id.editorUpdateDraftButton)
        assertTrue(drafts.allDrafts.value.any { it.color() == "Bright" })
    }
}
