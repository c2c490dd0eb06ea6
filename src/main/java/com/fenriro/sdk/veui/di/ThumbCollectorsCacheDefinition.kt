/*
 * Koin definition that builds a ThumbCollectorsCache from the scope's Android context, so it fails
 * when Koin was started without one; parameters are unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThumbCollectorsCacheDefinition : (Scope, ParametersHolder) -> ThumbCollectorsCache {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ThumbCollectorsCache = ThumbCollectorsCache(
        context = scope.androidContext()
    )
}
