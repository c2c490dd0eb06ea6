/*
 * One captions language row plus whether it is currently selected.
 */
package com.fenriro.sdk.veui.ui.captions.data

import com.fenriro.sdk.veui.captions.CaptionsLanguage

internal data class CaptionsLanguageSelectionItem(
    val captionsLanguage: CaptionsLanguage,
    val isSelected: Boolean
)
