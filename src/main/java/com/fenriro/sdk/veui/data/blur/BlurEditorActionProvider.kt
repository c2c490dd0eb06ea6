/*
 * Supplies blur timeline editor actions; the factory function returns the default provider.
 */
package com.fenriro.sdk.veui.data.blur

interface BlurEditorActionProvider {
    fun provide(): List<BlurEffectTimelineEditorAction>
}

fun BlurEditorActionProvider(): BlurEditorActionProvider = DefaultBlurEditorActionProvider()
