package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.effects.Effect

/**
 * The download is keyed by the effect title and given viewModelScope, not the caller's scope.
 */
internal suspend fun EditorViewModel.downloadEffectSuspend(effect: Effect) = arEffectHandler.downloadEffect(effect.title, viewModelScope)
