/*
 * Works out the device's hardware class once, at construction, from the renderer returned by
 * RendererDetectThread. It logs that class and returns the same cached value on every call.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.ext.SdkLogger

class GLHardwareClassProvider : HardwareClassProvider {

    private val hardwareClass: HardwareClass =
        HardwareCapabilitiesDetector.getHardwareClass(
            RendererDetectThread().startAndGetRenderer()
        ).also {
            SdkLogger.debug("HardwareCapabilities", "Hardware.Class = $it")
        }

    override fun provideHardwareClass(): HardwareClass {
        return hardwareClass
    }
}
