/*
 * Looks up a TextOnVideoColorProvider in the Koin scope tied to the given component, with an
 * optional qualifier and lazily built parameters; each call repeats the lookup, and the Koin
 * definition decides whether the instance is shared.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor.v2

import org.koin.core.parameter.ParametersHolder
import android.content.ComponentCallbacks
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import org.koin.core.qualifier.Qualifier
import org.koin.android.ext.android.getKoinScope

class TextOnVideoColorProviderFactory(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<TextOnVideoColorProvider> {
    override fun invoke(): TextOnVideoColorProvider =
        callbacks.getKoinScope().get(TextOnVideoColorProvider::class, qualifier, parameters)
}
