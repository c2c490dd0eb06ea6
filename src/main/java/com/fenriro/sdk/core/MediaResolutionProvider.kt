/*
 * Supplies an exact video resolution for each stage: camera preview, trimmer, editor and
 * slideshow, plus a maximum for fast trimming.
 */
package com.fenriro.sdk.core

interface MediaResolutionProvider {
    fun provideMaxFastTrimmerVideoSize(): VideoResolution.Exact
    fun provideOptimalCameraPreviewSize(): VideoResolution.Exact
    fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact
    fun provideOptimalEditorVideoSize(): VideoResolution.Exact
    fun provideOptimalSlideShowVideoSize(): VideoResolution.Exact
}
