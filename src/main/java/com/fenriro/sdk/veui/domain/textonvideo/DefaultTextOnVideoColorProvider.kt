package com.fenriro.sdk.veui.domain.textonvideo

import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider

/**
 * Text colours from TextOnVideoColor; a colour found for the background is the contrasting pair of
 * the text colour.
 */
internal class DefaultTextOnVideoColorProvider : TextOnVideoColorProvider {

    override val defaultForegroundColorResource: Int = TextOnVideoColor.DEFAULT_FOREGROUND.colorRes

    override val textColorResourcesList: List<Int> = TextOnVideoColor.availableColors.map { it.colorRes }

    override fun findColorResource(colorRes: Int, isForForeground: Boolean): Int =
        TextOnVideoColor.findByColor(colorRes, TextOnVideoColor.DEFAULT_FOREGROUND).getPairColor(isForForeground).colorRes
}
