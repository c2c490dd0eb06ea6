/*
 * Answers every resolution query, from the camera preview to the trimmer, editor and slideshow,
 * with the same optimal resolution of the device's hardware class. The class is read once from the
 * given provider at construction, so later changes in that provider are not seen.
 */
package com.fenriro.sdk.core

class GLMediaResolutionProvider(val hardwareClassProvider: HardwareClassProvider) :
    MediaResolutionProvider {

    private val hardwareClass = hardwareClassProvider.provideHardwareClass()

    override fun provideMaxFastTrimmerVideoSize(): VideoResolution.Exact {
        return hardwareClass.getOptimalResolution()
    }

    override fun provideOptimalCameraPreviewSize(): VideoResolution.Exact {
        return hardwareClass.getOptimalResolution()
    }

    override fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact {
        return hardwareClass.getOptimalResolution()
    }

    override fun provideOptimalEditorVideoSize(): VideoResolution.Exact {
        return hardwareClass.getOptimalResolution()
    }

    override fun provideOptimalSlideShowVideoSize(): VideoResolution.Exact {
        return hardwareClass.getOptimalResolution()
    }
}
