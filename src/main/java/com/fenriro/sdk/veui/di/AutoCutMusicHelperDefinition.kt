/*
 * Koin definition that exposes the Fenriro implementation under the AutoCutMusicHelper interface
 * type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.veui.data.autocut.FenriroAutoCutMusicHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutMusicHelperDefinition : Function2<Scope, ParametersHolder, AutoCutMusicHelper> {
    /**
     * The three constructor arguments are resolved positionally by their inferred types with no
     * qualifier, and definition parameters are unused.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AutoCutMusicHelper = FenriroAutoCutMusicHelper(
        scope.get(),
        scope.get(),
        scope.get()
    )
}
