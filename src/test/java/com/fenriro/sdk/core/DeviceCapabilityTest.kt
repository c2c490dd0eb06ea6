/*
 * Checks that the GPU performance class, read from the GL renderer or from a provider, is what the
 * video resolution provider and the compatibility detector act on. Each test places a test license
 * before it runs and clears it afterwards. The first test goes through the GL-backed provider. The
 * second test passes renderer names straight to the detector, then wraps the lowest result in an
 * inline provider so the asserts don't depend on the GL renderer.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.testing.TestLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the GPU class decides the editor's support and the working video resolutions. */
@RunWith(RobolectricTestRunner::class)
class DeviceCapabilityTest {

    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun detectedClass_drivesResolutionsAndEditorSupport() {
        // Robolectric's GL names no renderer: an unknown GPU counts as medium.
        val provider = GLHardwareClassProvider()
        assertEquals(HardwareClass.PERF_C3_MEDIUM, provider.provideHardwareClass())
        assertEquals(VideoResolution.Exact.HD, GLMediaResolutionProvider(provider).provideOptimalEditorVideoSize())
        assertTrue(SDKCompatibilityDetectorImpl(provider).supportsEditor())
    }

    @Test
    fun rendererNames_mapToClasses() {
        assertEquals(HardwareClass.PERF_C4_HIGH, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 640"))
        assertEquals(HardwareClass.PERF_C2_LOW_MEDIUM, HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 405"))
        assertEquals(HardwareClass.PERF_C4_HIGH, HardwareCapabilitiesDetector.getHardwareClass("Mali-G78"))
        assertEquals(HardwareClass.PERF_C1_LOW, HardwareCapabilitiesDetector.getHardwareClass("Mali-T720"))

        // An early Adreno name falls to the unsupported class, and the asserts below reuse that
        // value through a one-method provider.
        val old = HardwareCapabilitiesDetector.getHardwareClass("Adreno (TM) 200")
        assertEquals(HardwareClass.PERF_C0_NOT_SUPPORTED, old)
        val oldDevice = object : HardwareClassProvider {
            override fun provideHardwareClass() = old
        }
        // At this class the editor is refused, face AR is off and the camera preview drops to
        // VGA360.
        assertFalse(SDKCompatibilityDetectorImpl(oldDevice).supportsEditor())
        assertFalse(old.supportsFaceAR)
        assertEquals(VideoResolution.Exact.VGA360, GLMediaResolutionProvider(oldDevice).provideOptimalCameraPreviewSize())
    }
}
