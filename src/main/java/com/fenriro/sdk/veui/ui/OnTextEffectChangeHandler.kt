/*
 * Reports text editor results: a new effect arrives as a rendered bitmap with its appearance and
 * starting scale, while changes and removals pass the existing text effect.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

interface OnTextEffectChangeHandler {
    fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        defaultScale: Float
    )

    fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect)

    fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect)

    fun onTextEditorDone()
}
