package com.fenriro.sdk.cameraui

import android.app.Application
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.core.net.toUri
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.VideoRecordingResult
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.EditorPipLayoutAction
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.domain.DefaultTimerActionProvider
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.GreenScreenDialog
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.cameraui.ui.VideoRecordingState
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogFragment
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsForCamera
import com.fenriro.sdk.testing.TestLicense
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import localserver.ArEffectsRoutes
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/** The camera screen in its host, with its view model from Koin; one test a job. */
@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var parts: CameraTestParts
    private lateinit var host: CameraHostActivity
    private lateinit var fragment: CameraFragment
    private val vm get() = fragment.cameraViewModel
    private val overlay get() = fragment.binding.cameraOverlayView.getCameraOverlayBinding()
    private val sdk get() = getKoin().get<SdkManagerProvider>().provide()
    private val sdkListener get() = sdkField("listener") as CameraEventListener

    @Before
    fun setUp() {
        // Background work of the screen runs on the main looper, which the tests drive.
        CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main = Dispatchers.Main
            override val io = Dispatchers.Main
            override val default = Dispatchers.Main
            override val unconfined = Dispatchers.Unconfined
        })
        shadowOf(app).grantPermissions(*permissionsForCamera, *permissionsAllMediaStorage)
        TestLicense.place()
    }

    @After
    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        CoroutineDispatcherProvider.set(CoroutineDispatcherProvider.DefaultProvider())
    }

    private fun open(
        config: CameraConfig = CameraConfig(videoDurations = listOf(15_000L, 60_000L)),
        sessionType: CameraSessionType = CameraSessionType.NEW_SESSION,
        pip: PipConfig? = null,
        arCloudUrl: String = "",
    ) {
        parts = startCameraKoin(app, config, arCloudUrl)
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        host = Robolectric.buildActivity(CameraHostActivity::class.java).setup().get()
        fragment = CameraFragment.newInstance(null, pip, sessionType)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    private fun sdkField(name: String): Any? =
        CameraSdkManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(sdk)

    private fun mediaFile(name: String, durationMs: Long) = File(app.filesDir, name).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(16))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, toUri()), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
    }

    /** Record taps twice; in between the camera SDK reports progress, at the end the written file. */
    private fun recordSegment(durationMs: Long): File {
        vm.tryRecordVideo()
        idle()
        sdkListener.onVideoRecordingInProgress(0)
        sdkListener.onVideoRecordingInProgress(durationMs.toInt())
        idle()
        vm.tryRecordVideo()
        idle()
        val file = File(parts.cameraDir, "clip_${System.nanoTime()}.mp4").apply { writeBytes(ByteArray(16)) }
        sdkListener.onVideoRecordingFinished(VideoRecordingResult(file, durationMs, true))
        idle()
        return file
    }

    private inline fun <reified T> childDialog(tag: String) = fragment.childFragmentManager.findFragmentByTag(tag) as T

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun recordsSegmentsAtSpeedWithinTheLengthLimitAndDeletesTheLastAfterConfirmation() {
        open()
        assertEquals(60_000L, vm.videoTimeIntervalValue.value)
        overlay.timeIntervalBtn.performClick()
        assertEquals(15_000L, vm.maxRecordedTotalVideoDurationsMs)

        vm.setSpeed(Speed.X2)
        val file = recordSegment(2_000)
        val segment = vm.videoRecordingTimeline.list().single()
        assertEquals(2f, segment.speed)
        assertEquals(2_000L, segment.durationMs)
        assertEquals(listOf(Uri.fromFile(file)), parts.savedRecordings)
        assertEquals(View.VISIBLE, overlay.cameraOverlayDeleteLastBtn.visibility)

        overlay.cameraOverlayDeleteLastBtn.performClick()
        idle()
        childDialog<EditorAlertDialogFragment>("EditorAlertDialogFragment").doOnPositive()
        idle()
        assertTrue(vm.videoRecordingTimeline.isEmpty())
        assertFalse(file.exists())
        assertTrue(parts.savedRecordings.isEmpty())
    }

    @Test
    fun takesAPhotoAndTurnsItIntoAClip() {
        open()
        vm.setRecordMode(RecordMode.Photo)
        vm.tryTakePhoto()
        idle()
        sdkListener.onPictureTaken(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888))
        idle()

        val clip = vm.videoRecordingTimeline.list().single()
        assertEquals(3_000L, clip.durationMs)
        assertTrue(File(clip.imageSourceUri!!.path!!).length() > 0)
        assertEquals(listOf(clip.sourceUri), parts.savedRecordings)
    }

    @Test
    fun refusesAPhotoThatDoesNotFitTheLengthLimit() {
        open(CameraConfig(videoDurations = listOf(2_000L)))
        vm.setRecordMode(RecordMode.Photo)
        vm.tryTakePhoto()
        idle()
        assertTrue(vm.takePhotoAlertReason.value!!.peekContent() is TakePhotoNoTimeException)
        assertTrue(vm.videoRecordingTimeline.isEmpty())
    }

    @Test
    fun controlsSwitchCameraFlashMicZoomAndExposure() {
        open()
        assertEquals(CameraFacing.FRONT, vm.cameraFacing.value)
        overlay.cameraOverlaySwitchBtn.performClick()
        idle()
        assertEquals(CameraFacing.BACK, sdkField("cameraFacing"))

        overlay.cameraOverlayFlashlightBtn.performClick()
        overlay.cameraOverlayMuteMicBtn.performClick()
        idle()
        assertEquals(true, sdkField("flipped"))
        assertEquals(true, vm.muteMicEnabled.value)

        val gestures = overlay.cameraGesturesView.cameraGestureCallback!!
        gestures.onZoomChangedCallback(300)
        assertEquals(300, sdkField("zoomLevel"))
        gestures.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 20f, 0), 10f, 20f)
        assertEquals(1, parts.exposureStarts)
    }

    @Test
    fun listsDownloadsAndAppliesMasksColourFiltersAndBeauty() {
        val root = File(app.cacheDir, "ar-server")
        ZipOutputStream(File(root, "masks/face/Glasses.zip").apply { parentFile!!.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("Glasses/config.json"))
            it.write("{\"name\":\"Glasses\"}".toByteArray())
        }
        File(root, "masks/face/Glasses.png").writeBytes(ByteArray(32))
        val server = LocalServer(root).add(ArEffectsRoutes("masks"))
        try {
            open(arCloudUrl = server.url(ArEffectsRoutes.LIST))
            overlay.cameraOverlayMasksBtn.performClick()
            waitFor { vm.checkableMasksData.value.orEmpty().any { it.arEffect.name == "Glasses" } }

            val glasses = vm.checkableMasksData.value!!.first { it.arEffect.name == "Glasses" }
            vm.setLastMaskEffect(glasses)
            vm.downloadEffect(glasses)
            waitFor { vm.maskEffectAppliedData.value == true }
            assertTrue(overlay.cameraOverlayMasksBtn.isActivated)

            val lut = File(app.filesDir, "Warm.png").apply { writeBytes(ByteArray(16)) }
            vm.applyLutEffect(ArEffect(name = "Warm", uri = lut.path, typeId = 1000))
            idle()
            assertEquals(lut.path, sdkField("backgroundPath"))

            overlay.cameraOverlayBeautyBtn.performClick()
            idle()
            assertEquals(true, vm.beautificationAppliedData.value!!.peekContent())
        } finally {
            server.close()
            root.deleteRecursively()
        }
    }

    @Test
    fun greenScreenNeedsTheLicenceAndTakesABackgroundFromTheGallery() {
        val background = File(getBackgroundDir(), "bg.png")
        TestLicense.place(TestLicense.full().copy(supportsBgSeparation = false))
        open()
        background.parentFile!!.mkdirs()
        background.writeBytes(ByteArray(8))
        vm.resetState()
        idle()
        assertEquals(View.GONE, overlay.cameraOverlayGreenScreenBtn.visibility)
        stopKoin()

        TestLicense.place()
        open()
        val picture = File(app.filesDir, "beach.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.toUri()
        parts.pictures += picture
        assertEquals(View.VISIBLE, overlay.cameraOverlayGreenScreenBtn.visibility)
        overlay.cameraOverlayGreenScreenBtn.performClick()
        idle()
        assertNotNull(childDialog<GreenScreenDialog?>("GreenScreenDialog"))
        assertTrue(vm.galleryThumbs.value.orEmpty().any { it.data.sourceUri == picture })

        // The picture comes back from the gallery and becomes the selected background.
        fragment.addGreenScreenMediaResource(picture)
        idle()
        assertTrue(vm.galleryThumbs.value.orEmpty().single { it.checked }.data.sourceUri == picture)
    }

    private fun getBackgroundDir() = File(ArEffectsResourceManager(app.assets, app.filesDir).storageEffectsDir, "Background")

    @Test
    fun handsFreeCountdownStartsARecordingAndTheTimerButtonCyclesItsStates() {
        open()
        DefaultTimerActionProvider(vm.timerStateProvider).handleAction(fragment, TimerEntry(3_000L), overlay.cameraOverlayTimerBtn)
        assertEquals(TimerEntry(5_000L), vm.timerStateData.value)
        DefaultTimerActionProvider(vm.timerStateProvider).handleAction(fragment, TimerEntry(5_000L), overlay.cameraOverlayTimerBtn)
        assertEquals(TimerEntry(3_000L), vm.timerStateData.value)

        overlay.cameraOverlayTimerBtn.performClick()
        idle()
        val dialog = childDialog<HandsFreeDialog>(HandsFreeDialog.TAG)
        dialog.requireView().findViewById<View>(R.id.handsFreeRecordButton).performClick()
        idle()
        assertTrue(vm.videoRecordingState is VideoRecordingState.Recording)
    }

    @Test
    fun pictureInPictureNeedsTheLicenceAndOffersLayoutsAndActions() {
        val video = mediaFile("react.mp4", 10_000)
        TestLicense.place(TestLicense.full().copy(supportsPip = false))
        open(pip = PipConfig(video.toUri(), openPipSettings = true))
        assertFalse(vm.pipApplied)
        stopKoin()

        TestLicense.place()
        open(pip = PipConfig(video.toUri(), openPipSettings = true))
        assertTrue(vm.pipApplied)
        assertNotNull(childDialog<PipSettingsDialog?>("PipSettingsDialog"))
        val leftRight = vm.pipLayoutSettingsData.value!![1].data
        vm.selectPipSettings(leftRight)
        vm.handlePipAction(EditorPipLayoutAction.Original)
        val checked = vm.pipLayoutSettingsData.value!!.single { it.checked }.data
        assertEquals(leftRight, checked)
        assertFalse(EditorPipLayoutAction.Original in checked.availableActions)
    }

    @Test
    fun addsAndClearsMusicAndImportsFromTheGallery() {
        open()
        val song = mediaFile("song.mp3", 20_000).toUri()
        parts.music.content = TrackData(java.util.UUID.randomUUID(), "Song", song)
        fragment.binding.cameraOverlayView.getMusicIconView().performClick()
        idle()
        assertEquals(song, parts.audioPlayer.track)
        assertEquals("Song", vm.musicTrackData?.title)

        overlay.cameraOverlayMusicDeleteBtn.performClick()
        idle()
        assertEquals(null, parts.audioPlayer.track)

        val clip = mediaFile("holiday.mp4", 5_000).toUri()
        parts.media.content = listOf(clip)
        overlay.cameraOverlayGalleryBtn.performClick()
        idle()
        assertEquals(OpenGalleryMode.NORMAL to listOf(clip), host.galleryResult)
    }

    @Test
    fun startOverClearsTheSessionAndARestoredSessionBringsItsRecordingsBack() {
        open()
        val file = recordSegment(1_500)
        fragment.handleBackPressed()
        idle()
        childDialog<CameraResetDialogFragment>("CameraResetDialogFragment").doOnStartOver()
        idle()
        assertTrue(vm.videoRecordingTimeline.isEmpty())
        assertFalse(file.exists())
        stopKoin()

        mediaFile("camera/first.mp4", 1_200)
        mediaFile("camera/second.mp4", 2_400)
        open(sessionType = CameraSessionType.RESTORED_SESSION)
        assertEquals(listOf(1_200L, 2_400L), vm.videoRecordingTimeline.list().map { it.durationMs })
    }

    @Test
    fun configViewerShowsTheSdkDebugInfoWhenItsSettingIsOn() {
        open(CameraConfig(showCameraInfoAndPerformance = true))
        assertEquals(View.VISIBLE, overlay.cameraOverlayDebugBtn.visibility)
        overlay.cameraOverlayDebugBtn.performClick()
        sdkListener.onDebugMessageInfoAvailable("camera 30 fps")
        idle()
        val viewer = fragment.binding.cameraOverlayView.getViewCameraConfigViewerBinding()
        assertEquals(View.VISIBLE, viewer.cameraConfigViewerParentView.visibility)
        assertEquals("camera 30 fps", viewer.cameraConfigViewerText.text.toString())
    }
}
