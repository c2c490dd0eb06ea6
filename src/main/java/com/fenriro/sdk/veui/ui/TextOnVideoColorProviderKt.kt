/*
 * Factory function returning the default TextOnVideoColorProvider implementation.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.DefaultTextOnVideoColorProvider

fun TextOnVideoColorProvider(): TextOnVideoColorProvider = DefaultTextOnVideoColorProvider()
