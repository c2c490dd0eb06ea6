/*
 * Checks the license gate in three ways. A real start with a token is refused. A license placed by
 * the test helper opens features until the editor is released. The JSON parser maps each field.
 * licenseState turns the callback-based getLicenseState into a blocking call with a 5-second
 * limit, and tearDown clears any placed license so each test starts without one.
 */
package com.fenriro.sdk.core.license

import com.fenriro.sdk.testing.TestLicense
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LicenseTest {

    @After
    fun tearDown() = TestLicense.clear()

    private fun licenseState(): Boolean {
        val state = CompletableFuture<Boolean>()
        // If the callback doesn't fire within 5 s, get throws a TimeoutException and fails the
        // test instead of hanging it.
        FenriroLicenseManager.getLicenseState { state.complete(it) }
        return state.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun realStartRefuses() {
        assertNull(FenriroVideoEditor.initialize("any-token"))
        assertFalse(licenseState())
        assertThrows(IllegalArgumentException::class.java) { FenriroLicenseManager.license }
    }

    @Test
    fun placedLicenseOpensUntilRelease() {
        // postProcessingEffects lists only effect 7, so effect 8 is refused below.
        TestLicense.place(TestLicense.full().copy(supportsAutoCut = false, postProcessingEffects = setOf(7L)))
        assertTrue(licenseState())
        assertTrue(FenriroLicenseManager.supportsVisualEffect(7L))
        assertFalse(FenriroLicenseManager.supportsVisualEffect(8L))

        // Releasing the editor drops the placed license: the state turns false and reading the
        // license throws.
        FenriroVideoEditor.release()
        assertFalse(licenseState())
        assertThrows(IllegalArgumentException::class.java) { FenriroLicenseManager.getLicense() }
    }

    @Test
    fun parserReadsLicenseJson() {
        val json = JSONObject()
        // The boolean keys alternate by index, with true at even positions. So collectStats, at
        // index 0, is true and supportsFeedFM, at index 15, is false.
        listOf(
            "collectStats", "collectVEAnalytics", "supportsFaceAR", "supportsPip", "isPlatformSupported",
            "supportsFHD", "supportsBgSeparation", "supportsVeSdk", "supportsPlaybackApi", "supportsExportApi",
            "supportsClosedCaptions", "supportsAutoCut", "supportsMusicLibrary", "supportsSoundstripe",
            "supportsPhotoEditor", "supportsFeedFM",
        ).forEachIndexed { i, key -> json.put(key, i % 2 == 0) }
        json.put("maxFaces", 3)
            .put("postProcessingEffects", JSONArray(listOf(5, 9)))
            .put("arCloudUrl", "http://127.0.0.1/ar")
            .put("timeBombInfo", JSONObject().put("begin", 1000L).put("end", 2000L))

        val license = LicenseJsonParser.parse(json.toString())

        assertTrue(license.collectStats)
        assertFalse(license.supportsFeedFM)
        assertEquals(3, license.maxFaces)
        assertEquals(setOf(5L, 9L), license.postProcessingEffects)
        assertEquals("http://127.0.0.1/ar", license.arCloudUrl)
        assertEquals(2000L, license.timeBombInfo!!.end.time)
        // faceARonlyForPhotoEditor is absent from the JSON, yet it is read as false.
        assertFalse(license.faceARonlyForPhotoEditor)

        // Removing a single one of the boolean keys makes parse throw JSONException.
        json.remove("supportsPip")
        assertThrows(JSONException::class.java) { LicenseJsonParser.parse(json.toString()) }
    }
}
