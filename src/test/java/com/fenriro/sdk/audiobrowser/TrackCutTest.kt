package com.fenriro.sdk.audiobrowser

import android.app.Application
import android.view.View
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutBottomSheet
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.testing.GalleryAudioHostActivity
import com.fenriro.sdk.testing.MusicHostFragment
import com.fenriro.sdk.testing.double
import com.fenriro.sdk.testing.musicServicesModule
import com.fenriro.sdk.testing.waitUntil
import com.fenriro.sdk.testing.writeWav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Cutting a track to the video's length before it is applied. */
@RunWith(RobolectricTestRunner::class)
class TrackCutTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun loopsAndAppliesTheChosenPart() {
        val loops = mutableListOf<Pair<Long, Long>>()
        startKoin {
            androidContext(app)
            modules(AudioBrowserKoinModule().module, musicServicesModule(app, File(app.filesDir, "session")), module {
                single<AudioPlayer> { double("playRangeInLoop" to { loops += it[0] as Long to it[1] as Long }) }
            })
        }
        val activity = Robolectric.buildActivity(GalleryAudioHostActivity::class.java).setup().get()
        val host = MusicHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val file = writeWav(File(app.filesDir, "session/audio/Song.wav"), 20.0)
        val track = AudioSource("a1", "Song", file.toUri(), 20_000, isFavorite = false, trackSource = TrackSource.LOCAL)

        val sheet = TrackCutBottomSheet.newInstance(TrackCutArgs(track, 5_000, 0, null, R.drawable.ic_music_library_track_default))
        sheet.show(host.childFragmentManager, "TrackCutBottomSheet")
        waitUntil { sheet.view != null }
        // the user drags the selection to start at 2 s; the 5 s of the video loop from there
        sheet.onTimeSelected(2_000, 5_000)
        assertEquals(2_000L to 7_000L, loops.last())

        sheet.requireView().findViewById<View>(R.id.trackCutApply).performClick()
        waitUntil { host.tracks.isNotEmpty() }
        val applied = host.tracks.single()!!
        assertEquals(2_000L, applied.fromMs)
        assertEquals(7_000L, applied.toMs)
        assertEquals(file.toUri(), applied.localUri)
    }
}
