/*
 * Exercises the camera screen of the full creation flow by tapping its overlay, one test per
 * feature. open() builds the activity itself and keeps its controller, so leave() can pause, stop
 * and destroy it and a later open() shows what the flow kept. CameraInFlow wraps the activity and
 * gives the camera fragment, its view model and overlay, plus helpers that record segments, answer
 * pickers or read the camera SDK's fields. Koin modules loaded before open() replace the camera
 * config or the photo-to-video maker. Tests that serve masks or pictures run a local server from a
 * cache folder and close and delete it in finally.
 */
package com.fenriro.sdk.cameraui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.EditorPipLayoutAction
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.cameraui.ui.GreenScreenDialog
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.cameraui.ui.VideoRecordingState
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.GalleryImportTest
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import localserver.ArEffectsRoutes
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs

/**
 * The camera screen in the flow the host example starts (VideoCreationActivity, HostApplication's Koin),
 * used by finger: one test a job, then the faults found by use. The camera device and its recorder are
 * stand-ins: what the recorder writes is reported through the camera SDK's own listener (CameraInFlow).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class, shadows = [GalleryImportTest.DupOs::class])
class CameraScreenTest {

    /**
     * Set anew by each open(); activity, vm and overlay read through it, so after a leave() and
     * open() they follow the new activity.
     */
    private lateinit var camera: CameraInFlow
    private lateinit var controller: ActivityController<VideoCreationActivity>
    private val activity get() = camera.activity
    private val vm get() = camera.vm
    private val overlay get() = camera.overlay

    @Before
    fun setUp() {
        FlowTesting.setUp()
        VeTestMedia.registerVideoDecoder()
    }

    @After
    fun tearDown() = FlowTesting.tearDown()

    /** The flow started at [intent] (the camera by default), with plenty of free space for recordings. */
    private fun open(config: CameraConfig? = null, intent: Intent = VideoCreationActivity.startFromCamera(app)): CameraInFlow {
        // Loaded before the activity is built, so the camera picks this config up; with null, the
        // config already in Koin stays.
        if (config != null) loadKoinModules(module { single<CameraConfig> { config } })
        // Each open() restores 100_000 free blocks, so a space shrunk in an earlier step does not
        // carry over.
        freeSpace(100_000)
        // As FlowTesting.launch, keeping the activity's controller: a person may leave the app.
        controller = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup()
        camera = CameraInFlow(controller.get())
        // The camera, or the question whether to restore the last session, once the session is read.
        waitFor { listOf("CameraFragment", EditorAlertDialogFragment.TAG).any { activity.supportFragmentManager.findFragmentByTag(it) != null } }
        return camera
    }

    /** The person leaves the app (the activity goes), with what is recorded kept. */
    private fun leave() {
        // The lifecycle steps run in their real order; idle() follows so the work they post runs
        // before the test goes on.
        controller.pause().stop().destroy()
        idle()
    }

    /**
     * Registers the same count as total, free and available blocks for the app's data folder, the
     * parent of filesDir: 1 leaves almost no room, and 100_000 leaves plenty.
     */
    private fun freeSpace(blocks: Int) = ShadowStatFs.registerStats(app.filesDir.parentFile, blocks, blocks, blocks)

    /**
     * Null when no Material snackbar text view is in the window's decor view.
     */
    private fun snackbar(): String? = activity.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Children are matched by their view tag, which these lists set to the item's data; first
     * throws NoSuchElementException if none matches, so the item must already be laid out.
     */
    private fun itemOf(list: ViewGroup, matches: (Any?) -> Boolean): View =
        list.children.first { matches(it.tag) }

    @Test
    fun recordsSegmentsAtASpeedWithinTheChosenLength_deletesTheLast_andGoesOnToTheTrimmer() {
        open(CameraConfig(videoDurations = listOf(15_000L, 60_000L)))
        click(overlay.timeIntervalBtn)
        // After the tap, the limit is 15_000 ms, the shorter of the two configured lengths.
        assertEquals(15_000L, vm.maxRecordedTotalVideoDurationsMs)

        click(overlay.cameraOverlaySpeedBtn)
        click(itemOf(overlay.cameraOverlaySpeedPickerView) { it == CameraSpeed.X2 })
        val first = camera.recordSegment(2_000)
        // At 2x, the segment keeps speed 2f and the 2_000 ms that recordSegment was given.
        assertEquals(listOf(2f to 2_000L), vm.videoRecordingTimeline.list().map { it.speed to it.durationMs })
        val second = camera.recordSegment(1_000)

        click(overlay.cameraOverlayDeleteLastBtn)
        val confirm = camera.dialog<EditorAlertDialogFragment>(EditorAlertDialogFragment.TAG)
        click(confirm.view<View>(R.id.alertPositiveButton))
        // Confirming the delete leaves only the first segment in the timeline and removes the
        // second's file from disk.
        assertEquals(listOf(first.toUri()), vm.videoRecordingTimeline.list().map { it.sourceUri })
        assertFalse(second.exists())

        camera.recordSegment(2_000)
        // With a segment recorded again, Next is activated and leads to the trimmer.
        assertTrue(overlay.cameraOverlayNextBtn.isActivated)
        click(overlay.cameraOverlayNextBtn)
        waitFor { activity.shown is VideoTrimmerFragment }
    }

    @Test
    fun refusesToRecordPastTheChosenLengthOrTheFreeSpace() {
        open(CameraConfig(videoDurations = listOf(15_000L)))
        // Fault: too little free space said "Recording is limited to 120 seconds".
        freeSpace(1)
        // With one free block, the tap is refused with the free-space message, and the state stays
        // Idle.
        click(camera.recordButton)
        assertEquals("Not enough free space to record", snackbar())
        assertEquals(VideoRecordingState.Idle, vm.videoRecordingState)

        freeSpace(100_000)
        // 14_500 ms leaves 500 ms of the 15 s; the next tap is refused with the length message,
        // and the timeline keeps its one segment.
        camera.recordSegment(14_500)
        click(camera.recordButton)
        assertEquals("Recording is limited to 15 seconds", snackbar())
        assertEquals(1, vm.videoRecordingTimeline.list().size)
    }

    @Test
    fun takesAPhotoInPhotoModeAndMakesItAClip() {
        // The encoder that makes the photo's clip can't run here: the clip is a test video.
        loadKoinModules(module {
            // Replaces the maker so that a photo becomes a 3_000 ms clip recorded by CameraInFlow;
            // the URI variant returns null, since only a camera picture is taken here.
            single<ImageToVideoMaker> {
                object : ImageToVideoMaker {
                    override suspend fun createFromBitmap(picture: Bitmap) = CameraVideoDetails(
                        3_000L, 1f, camera.recordedClip(3_000).toUri(), pipApplied = false, additionalAudioSourceUri = Uri.EMPTY, containsAudio = false
                    )
                    override suspend fun createFromUri(picture: Uri) = null
                    override fun cancelCreateVideo() {}
                }
            }
        })
        open()
        click(overlay.recordModeTabLayout.getTabAt(1)!!.view)
        assertEquals(RecordMode.Photo, camera.fragment.binding.cameraOverlayView.getRecordMode())
        click(camera.recordButton)
        // The captured 72x128 bitmap goes to the maker above, whose clip becomes the timeline's
        // single entry.
        camera.takePicture(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888))
        waitFor { vm.videoRecordingTimeline.list().isNotEmpty() }
        val clip = vm.videoRecordingTimeline.list().single()
        // The clip keeps the photo's file as its image source, and that file holds data.
        assertTrue(clip.imageSourceUri!!.file.length() > 0)
    }

    @Test
    fun switchesTheCameraTurnsTheFlashOnMutesZoomsAndSetsTheExposure() {
        open()
        // Fault: the config viewer showed, and took the taps at the top left, with its setting off.
        assertFalse(camera.fragment.binding.cameraOverlayView.getViewCameraConfigViewerBinding().cameraConfigViewerParentView.isShown)
        assertFalse(overlay.cameraOverlayDebugBtn.isShown)
        // The flashlight button is GONE before the switch; after the switch, with the camera
        // facing back, the button is tapped.
        assertEquals(View.GONE, overlay.cameraOverlayFlashlightBtn.visibility)
        click(overlay.cameraOverlaySwitchBtn)
        // sdkField reads the camera SDK's own field by name, so the check is on the SDK's state,
        // not on the overlay.
        assertEquals(CameraFacing.BACK, camera.sdkField("cameraFacing"))

        click(overlay.cameraOverlayFlashlightBtn)
        assertEquals(true, camera.sdkField("flashOn"))
        assertTrue(overlay.cameraOverlayFlashlightBtn.isActivated)
        click(overlay.cameraOverlayMuteMicBtn)
        assertEquals(true, vm.muteMicEnabled.value)
        assertTrue(overlay.cameraOverlayMuteMicBtn.isActivated)

        camera.pinch(overlay.cameraGesturesView, 300f)
        // A 300 px pinch must raise the SDK's zoom level above 0.
        assertTrue(camera.sdkField("zoomLevel") as Int > 0)

        // A tap on the preview sets the exposure there; the exposure mark shows where.
        val exposureMark = camera.fragment.binding.cameraParentView.children.last()
        click(overlay.cameraGesturesView)
        // 400 ms of main-looper time lets the exposure mark reach the tap before its position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The tap lands at the centre, so the mark's centre must lie within 1 px of half the
        // gestures view's width.
        assertEquals(overlay.cameraGesturesView.width / 2f, exposureMark.x + exposureMark.measuredWidth / 2f, 1f)
    }

    /** Serves the one mask [name] with [config] from the local AR server; a finger picks it from the camera's masks list. */
    private fun pickMask(name: String, config: String, then: () -> Unit) {
        // The green-screen test uses the same folder; both delete it in finally, so files do not
        // carry over from one test to the next.
        val root = File(app.cacheDir, "ar-server")
        // Each mask is a zip under masks/face that holds name/config.json with the given config.
        ZipOutputStream(File(root, "masks/face/$name.zip").apply { parentFile!!.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("$name/config.json"))
            it.write(config.toByteArray())
        }
        val server = LocalServer(root).add(ArEffectsRoutes("masks"))
        try {
            // Placed before open(), so the camera's AR catalogue is this server's list.
            TestLicense.place(TestLicense.full().copy(arCloudUrl = server.url(ArEffectsRoutes.LIST)))
            open()
            click(overlay.cameraOverlayMasksBtn)
            waitFor { overlay.cameraEffectsRv.children.any { (it.tag as CheckableArEffect).arEffect.name == name } }
            click(itemOf(overlay.cameraEffectsRv) { (it as CheckableArEffect).arEffect.name == name })
            // then runs inside try, so the server is still up during the caller's checks.
            then()
        } finally {
            server.close()
            root.deleteRecursively()
        }
    }

    @Test
    fun appliesAMaskFromTheCatalogueAFilterAndBeauty() = pickMask("Glasses", "{\"name\":\"Glasses\"}") {
        waitFor { vm.maskEffectAppliedData.value == true }
        assertTrue(overlay.cameraOverlayMasksBtn.isActivated)
        click(overlay.cameraGesturesView) // outside the panel: closes it

        click(overlay.cameraOverlayColorEffectsBtn)
        waitFor { overlay.cameraEffectsRv.childCount > 1 }
        val filter = overlay.cameraEffectsRv.getChildAt(1) as CheckableArEffectView
        click(filter)
        // The tapped filter's URI becomes the SDK's backgroundPath.
        assertEquals(filter.effect.arEffect.uri, camera.sdkField("backgroundPath"))
        assertTrue(overlay.cameraOverlayColorEffectsBtn.isActivated)
        click(overlay.cameraGesturesView)

        // Beauty (the bundled effect takes an intensity): its slider comes up, and a finger sets it.
        click(overlay.cameraOverlayBeautyBtn)
        waitFor { overlay.beautyIntensityParentView.isShown }
        // A quarter-width drag on the seek bar sets the intensity.
        FlowTesting.drag(overlay.intensitySeekBar, overlay.intensitySeekBar.width / 4f, 0f)
        assertTrue(overlay.cameraOverlayBeautyBtn.isActivated)
        // The mask list posted by beauty does not open the closed masks panel again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(overlay.cameraEffectsParentView.isShown)
    }

    /** Text typed on a mask that takes text reaches the mask's text area in the camera's renderer. */
    @Test
    fun textTypedOnAMaskGoesToTheMasksTextArea() {
        pickMask("Sign", """{"userTextAreas": [{"area": "sign"}]}""") {
            waitFor { activity.shown is TextOnMaskFragment }
            val editor = activity.shown as TextOnMaskFragment
            editor.binding.editorTextInputText.setText("Bob's 2nd text") // typed
            click(editor.binding.editorTextActionsView.binding.editorTextDoneBtn)

            // The mask's script (logged by the renderer's stand-in) gets the text as one quoted string.
            val script = ShadowLog.getLogsForTag("Effect").last { it.msg.startsWith("setText(") }.msg
            // The apostrophe and digits arrive as typed inside one quoted string, followed by
            // further arguments.
            assertTrue(script, script.startsWith("""setText("sign", "Bob's 2nd text", """))
            // Done closes the text editor, and the camera is shown again.
            assertTrue(activity.shown === camera.fragment)
        }
    }

    @Test
    fun greenScreenListsThePictures_andPutsTheOneTappedOrPickedFromTheGalleryBehind() {
        val root = File(app.cacheDir, "ar-server")
        ZipOutputStream(File(root, "masks/Background.zip").apply { parentFile!!.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("Background/config.json"))
            it.write("{}".toByteArray())
        }
        val server = LocalServer(root).add(ArEffectsRoutes("masks"))
        // The Background effect's folder in local storage gets a config before the flow opens;
        // finally removes it along with the server's folder.
        val background = File(getKoin().get<ArEffectsResourceManager>().storageEffectsDir, "Background")
        try {
            File(background, "config.json").apply { parentFile!!.mkdirs() }.writeText("{}")
            // An 8x8 PNG is the device picture the MediaStore provider serves; its byte size is
            // what the effect must later receive.
            CameraTestPictures.picture = File(app.filesDir, "beach.png").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // Registers CameraTestPictures for MediaStore's authority, so MediaStore queries made
            // in the flow go to it.
            Robolectric.setupContentProvider(CameraTestPictures::class.java, MediaStore.AUTHORITY)
            val picture = CameraTestPictures.uri
            val licence = TestLicense.full().copy(arCloudUrl = server.url(ArEffectsRoutes.LIST))
            // The first pass runs without background separation: the button stays GONE, and
            // leave() drops that activity before the full licence is placed.
            TestLicense.place(licence.copy(supportsBgSeparation = false))
            open()
            assertEquals(View.GONE, overlay.cameraOverlayGreenScreenBtn.visibility)
            leave()

            TestLicense.place(licence)
            open()
            waitFor { overlay.cameraOverlayGreenScreenBtn.isShown }
            click(overlay.cameraOverlayGreenScreenBtn)
            val sheet = camera.dialog<GreenScreenDialog>(GreenScreenDialog.TAG)
            // Items are matched only when shown, by the source URI in their tag; file URIs are the
            // effect's own pictures.
            val list = sheet.view<RecyclerView>(R.id.greenScreenEffectsView)
            fun item(matches: (Uri) -> Boolean) = list.children.firstOrNull { it.isShown && matches((it.tag as CheckableSimpleGalleryResource).data.sourceUri) }
            // Fault: the pictures came before the sheet showed and were dropped: it stayed blank.
            waitFor { item { it.scheme == "file" } != null }

            // Fault: the first picture tapped (one of the effect's own) never reached the effect, only a reset.
            val own = (item { it.scheme == "file" }!!.tag as CheckableSimpleGalleryResource).data.sourceUri
            // appliedBackgroundSize compares byte counts, because the effect holds only a
            // descriptor to the picture.
            click(item { it == own }!!)
            // Fault: the effect was loaded by its catalogue URL, so the picture never reached it.
            waitFor { appliedBackgroundSize() == own.file.length() }
            assertTrue(overlay.cameraOverlayGreenScreenBtn.isActivated)

            // The pick below is delivered by a direct handleGalleryResult call, not by taps in the
            // gallery.
            click(sheet.view<View>(R.id.greenScreenSelectFromGalleryView))
            // Fault: the gallery replaced the camera (external mode); it opens over it.
            waitFor { activity.screen("GalleryContainer") is GalleryPagerFragment }
            assertNotNull(activity.screen("CameraFragment"))
            // The gallery hands back the picked picture (a MediaStore picture of the device).
            activity.handleGalleryResult(OpenGalleryMode.GREEN_SCREEN, listOf(picture))

            // Fault: picked while green screen was on, it showed checked but never reached the effect.
            waitFor { appliedBackgroundSize() == CameraTestPictures.picture!!.length() }
            // The sheet lists it, checked (its list had no layout manager and stayed blank).
            waitFor { (item { it == picture }?.tag as CheckableSimpleGalleryResource?)?.checked == true }
            // After the pick, the camera fragment is the shown screen again.
            assertTrue(activity.shown === camera.fragment)
        } finally {
            server.close()
            root.deleteRecursively()
            background.deleteRecursively()
        }
    }

    /** The size of the picture the green-screen effect was given (by its descriptor), if any. */
    private fun appliedBackgroundSize(): Long? = (vm.arEffectActionProvider.value as? GreenScreenActionDataProvider)?.let {
        (GreenScreenActionDataProvider::class.java.getDeclaredField("currentPfd").apply { isAccessible = true }.get(it) as ParcelFileDescriptor?)?.statSize
    }

    @Test
    fun handsFreePicksACountdownAndTheLengthAndRecordsAfterIt() {
        open()
        click(overlay.cameraOverlayTimerBtn)
        val sheet = camera.dialog<HandsFreeDialog>(HandsFreeDialog.TAG)
        val timers = sheet.view<ViewGroup>(R.id.handsFreeTimerItemsParent)
        // Fault: the Record button lay over the countdowns, so a tap on "5s" started recording.
        click(itemOf(timers) { it == TimerEntry(5_000L) })
        // The countdown tap only selects the timer: the recording state stays Idle.
        assertEquals(TimerEntry(5_000L), vm.timerStateData.value)
        assertEquals(VideoRecordingState.Idle, vm.videoRecordingState)
        click(itemOf(timers) { it == TimerEntry(3_000L) })

        click(sheet.view<View>(R.id.handsFreeRecordButton))
        // The record button starts in Countdown; the wait then sees Recording once the countdown
        // ends.
        assertTrue(vm.videoRecordingState is VideoRecordingState.Countdown)
        waitFor { vm.videoRecordingState is VideoRecordingState.Recording }
    }

    @Test
    fun pictureInPictureNeedsItsLicenceAndPicksALayoutAndAnAction() {
        val pip = VideoCreationActivity.startFromPip(app, Uri.fromFile(VeTestMedia.video(app, "react.mp4")))
        TestLicense.place(TestLicense.full().copy(supportsPip = false))
        // Without the pip licence, the pip button is hidden even when the flow starts from pip;
        // leave() ends that activity before the second pass.
        open(intent = pip)
        assertFalse(overlay.cameraOverlayPipBtn.isShown)
        leave()

        // place() is called without arguments; with that licence, the flow starts with pip
        // applied.
        TestLicense.place()
        open(intent = pip)
        assertTrue(vm.pipApplied)
        click(overlay.cameraOverlayPipBtn)
        val sheet = camera.dialog<PipSettingsDialog>(PipSettingsDialog.TAG)
        val layouts = sheet.view<RecyclerView>(R.id.pipSettingLayoutRecyclerView)
        click(itemOf(layouts) { it is EditorPipLayoutSettings.LeftRight })
        val actions = sheet.view<RecyclerView>(R.id.pipSettingActionsRecyclerView)
        // Read anew on each call, so it follows the layout the taps have checked.
        val checked = { vm.pipLayoutSettingsData.value!!.single { it.checked }.data }
        assertTrue(checked() is EditorPipLayoutSettings.LeftRight)
        // The actions list must hold exactly the checked layout's actions, in order, and be shown
        // before one is tapped.
        waitFor { actions.children.map { it.tag }.toList() == checked().availableActions.toList() && actions.getChildAt(0).isShown }
        click(itemOf(actions) { it == EditorPipLayoutAction.Original })
        // Picking Original removes it from the checked layout's available actions.
        assertFalse(EditorPipLayoutAction.Original in checked().availableActions)
    }

    @Test
    fun musicPickedOnTheDeviceIsCopiedAndPlayed_andTheGalleryOpensOverTheCamera() {
        open()
        val song = Uri.parse("content://com.android.providers.media.documents/audio/song.wav")
        val wav = writeWav(File(app.cacheDir, "picked.wav"), 20.0)
        // Robolectric's content resolver serves the WAV's bytes for the picker's content URI.
        shadowOf(app.contentResolver).registerInputStreamSupplier(song) { wav.inputStream() }
        val copy = File(getKoin().get<DraftManager>().getStorageProvider().audioDir, "song.wav")
        // Gives the copy's path a 20_000 ms duration, matching the 20 s WAV, before the copy
        // exists.
        CameraInFlow.withDuration(copy, 20_000)

        // Fault: the picker's content:// track was handed on, and only file tracks are accepted.
        click(overlay.cameraOverlayMusicTopBtn)
        camera.answerPicker(Intent().setData(song))
        waitFor { vm.musicTrackData != null }
        // The camera gets a file URI of the copy in the drafts' audio folder, and the copy is byte
        // for byte the picked file.
        assertEquals(Uri.fromFile(copy), vm.musicTrackData?.localUri)
        assertArrayEquals(wav.readBytes(), copy.readBytes())
        assertTrue(overlay.cameraOverlayMusicTopBtn.isActivated)
        // The description is the file name without its extension.
        assertEquals("song", overlay.cameraOverlayMusicTopBtn.getDescription().toString())

        click(overlay.cameraOverlayMusicDeleteBtn)
        waitFor { vm.musicTrackData == null }

        click(overlay.cameraOverlayGalleryBtn)
        waitFor { activity.screen("GalleryContainer") is GalleryPagerFragment }
        activity.handleGalleryResult(OpenGalleryMode.NORMAL, emptyList()) // the gallery closed with nothing picked
        waitFor { activity.screen("GalleryContainer") == null }
        // The camera fragment is resumed again, and the activity keeps running.
        assertTrue(camera.fragment.isResumed && !activity.isFinishing)
    }

    @Test
    fun leavingWithClipsOffersStartOverOrReset_andResetLeavesTheFlow() {
        open()
        val clip = camera.recordSegment(1_500)
        click(overlay.cameraOverlayBackView)
        val dialog = camera.dialog<CameraResetDialogFragment>(CameraResetDialogFragment.TAG)
        click(dialog.view<View>(R.id.alertStartOverButton))
        // Start over empties the timeline and deletes the clip's file, yet the activity stays.
        waitFor { vm.videoRecordingTimeline.isEmpty() && !clip.exists() }
        assertFalse(activity.isFinishing)

        camera.recordSegment(1_500)
        click(overlay.cameraOverlayBackView)
        click(camera.dialog<CameraResetDialogFragment>(CameraResetDialogFragment.TAG).view<View>(R.id.alertResetButton))
        // Fault: the camera popped itself and left an empty activity.
        waitFor { activity.isFinishing }
    }

    @Test
    fun aSessionLeftWithClipsIsRestoredWithThem() {
        open()
        camera.recordSegment(1_200)
        camera.recordSegment(2_400)
        // The activity goes with two clips recorded, so the next open() shows the restore
        // question.
        leave()
        open()
        waitFor { activity.supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) != null }
        val restore = activity.supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
        click(restore.view<View>(R.id.alertPositiveButton))
        // Waits on the camera fragment then shown until its timeline holds both clips; their
        // durations must match in recording order.
        waitFor { (activity.shown as? com.fenriro.sdk.cameraui.ui.CameraFragment)?.cameraViewModel?.videoRecordingTimeline?.list()?.size == 2 }
        assertEquals(listOf(1_200L, 2_400L), vm.videoRecordingTimeline.list().map { it.durationMs })
    }

    @Test
    fun theConfigViewerOpensFromDebugWhenItsSettingIsOn() {
        open(CameraConfig(showCameraInfoAndPerformance = true))
        val viewer = camera.fragment.binding.cameraOverlayView.getViewCameraConfigViewerBinding()
        assertFalse(viewer.cameraConfigViewerParentView.isShown)
        click(overlay.cameraOverlayDebugBtn)
        // The reported text shows in the viewer exactly as given.
        camera.reportDebugInfo("camera 30 fps")
        assertTrue(viewer.cameraConfigViewerParentView.isShown)
        assertEquals("camera 30 fps", viewer.cameraConfigViewerText.text.toString())
        click(viewer.cameraConfigViewerCloseView)
        assertFalse(viewer.cameraConfigViewerParentView.isShown)
    }
}
