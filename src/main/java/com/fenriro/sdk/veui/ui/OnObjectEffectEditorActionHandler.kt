package com.fenriro.sdk.veui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.reflect.KClass

/**
 * The host activity, which shows the object effect editor and the screens that add an effect.
 */
interface OnObjectEffectEditorActionHandler {
    fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String)
    fun handleAddObjectEffect(effectType: KClass<out ObjectEffect>, effect: ObjectEffect?)
}
