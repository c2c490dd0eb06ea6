/*
 * Puts off resolving the timeline view provider until invoked, and each call does a new lookup in
 * the component's Koin scope. The file-level opt-in covers getKoinScope, which is internal Koin
 * API.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor.v2

import android.content.ComponentCallbacks

import com.fenriro.sdk.veui.domain.TimelineViewProvider

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [TimelineViewProvider] from the Koin scope of the given component.
 */
private class TimelineViewProviderInjection(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TimelineViewProvider {
    override fun invoke(): TimelineViewProvider {
        // Whether repeated calls return one shared instance depends on how the Koin definition is
        // declared, not on this class.
        return componentCallbacks.getKoinScope().get(
            TimelineViewProvider::class,
            qualifier,
            parameters
        )
    }
}
