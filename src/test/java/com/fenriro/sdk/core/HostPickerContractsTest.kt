/*
 * Exercises the request and result contracts that a host app's own media and track pickers answer
 * through, plus the default music track provider. A request is written into a Bundle with
 * createBundle and read back with obtainParams. A result comes back as an Intent extra, which
 * parseResult turns into URIs or a TrackData. The last test runs in a Robolectric FragmentActivity
 * with an attached Fragment, because handleResult takes the host fragment through a WeakReference.
 */
package com.fenriro.sdk.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import com.fenriro.sdk.testing.TestLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

/** Job 4: the contracts a host's own pickers answer through, and a content feature provider. */
@RunWith(RobolectricTestRunner::class)
class HostPickerContractsTest {

    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun mediaAndTrackRequests_roundTrip_andResultsAreParsed() {
        // The bundle round trip keeps the mode, the types and maxCount. The read params also list
        // the supported formats, and mp4 is among them.
        val mediaParams = ProvideMediaContentContract.obtainParams(
            ProvideMediaContentContract.createBundle(OpenGalleryMode.GREEN_SCREEN, listOf(MediaType.Video), maxCount = 3)
        )
        assertEquals(OpenGalleryMode.GREEN_SCREEN, mediaParams.mode)
        assertEquals(listOf(MediaType.Video), mediaParams.types)
        assertEquals(3, mediaParams.maxCount)
        assertEquals(true, mediaParams.supportedFormats.contains("mp4"))

        val picked = arrayListOf(Uri.parse("file:///sdcard/a.mp4"), Uri.parse("file:///sdcard/b.jpg"))
        val result = Intent().putParcelableArrayListExtra(ProvideMediaContentContract.EXTRA_MEDIA_CONTENT_RESULT, picked)
        assertEquals(picked, ProvideMediaContentContract().parseResult(Activity.RESULT_OK, result))
        // A cancelled result gives null even though the Intent still holds the picked URIs, so the
        // result code alone decides.
        assertNull(ProvideMediaContentContract().parseResult(Activity.RESULT_CANCELED, result))

        val track = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///sdcard/song.mp3"))
        // minDuration and fromPositionMs are both passed in, but only type, the last track and
        // minDuration are checked after the round trip.
        val trackParams = ProvideTrackContract.obtainParams(
            ProvideTrackContract.createBundle(type = TrackType.EFFECT, lastProvidedTrackData = track, minDuration = 3000, fromPositionMs = 0)
        )
        assertEquals(TrackType.EFFECT, trackParams.type)
        assertEquals(track, trackParams.lastProvidedTrackData)
        assertEquals(3000, trackParams.minDuration)
        val trackResult = Intent().putExtra(ProvideTrackContract.EXTRA_RESULT_TRACK_DATA, track)
        assertEquals(track, ProvideTrackContract().parseResult(Activity.RESULT_OK, trackResult))
    }

    /**
     * A maxCount of 1 below a minCount of 2 must end in IllegalArgumentException, and the test
     * passes whichever of the two calls throws it.
     */
    @Test(expected = IllegalArgumentException::class)
    fun mediaRequest_withMaxBelowMin_isRejected() {
        ProvideMediaContentContract.obtainParams(
            ProvideMediaContentContract.createBundle(OpenGalleryMode.NORMAL, maxCount = 1, minCount = 2)
        )
    }

    @Test
    fun musicTrackProvider_asksThePickerAndTurnsThePickIntoATrack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the fragment synchronously, so it is live before handleResult
        // receives it.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val provider: ContentFeatureProvider<TrackData, Fragment> = SimpleMusicTrackProvider()

        // With an empty bundle the provider asks for UI instead of returning content, so the cast
        // to RequestUi is part of the check.
        val request = provider.requestContent(activity, bundleOf()) as ContentFeatureProvider.Result.RequestUi
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("audio/*", request.intent.type)

        var picked: TrackData? = null
        // The file is never written. The expected title is the file name without its extension, so
        // "Evening walk.mp3" gives "Evening walk".
        val song = Uri.fromFile(File(activity.cacheDir, "Evening walk.mp3"))
        // picked is read straight after this call, so the callback is expected to run before
        // handleResult returns.
        provider.handleResult(WeakReference(host), Intent().setData(song)) { picked = it }
        assertEquals("Evening walk", picked?.title)
        assertEquals(song, picked?.localUri)
    }
}
