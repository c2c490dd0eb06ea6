/*
 * Koin definition for a PipLayoutProvider implemented as an anonymous object that keeps the scope
 * it was created in. Each provide call builds a new list of four picture-in-picture layouts in a
 * fixed order: floating, react, top-bottom and left-right. Only the first two depend on the screen
 * size and on a top offset.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import android.util.Size
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.EditorPipLayoutSettings
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object PipLayoutProviderDefinition : Function2<Scope, ParametersHolder, PipLayoutProvider> {
    override fun invoke(diScope: Scope, diParametersHolder: ParametersHolder): PipLayoutProvider {
        return object : PipLayoutProvider {
            override fun provide(insetsOffset: Int, screenSize: Size): List<EditorPipLayoutSettings> {
                // The Android context is fetched from the scope on every provide call, not once
                // when the provider is created.
                val context: Context = diScope.androidContext()

                // Each top offset is a dimension resource in pixels, as returned by getDimension,
                // plus insetsOffset; for example, 24f and an inset of 48 give 72f. The floating
                // and react layouts read separate dimension resources.
                return listOf(
                    EditorPipLayoutSettings.Floating(
                        context,
                        screenSize,
                        topOffsetPx =
                        context.resources.getDimension(
                            R.dimen.pip_floating_top_offset
                        ) + insetsOffset
                    ),
                    EditorPipLayoutSettings.React(
                        context,
                        physicalScreenSize = screenSize,
                        topOffsetPx =
                        context.resources.getDimension(
                            R.dimen.pip_react_top_offset
                        ) + insetsOffset
                    ),
                    EditorPipLayoutSettings.TopBottom(),
                    EditorPipLayoutSettings.LeftRight()
                )
            }
        }
    }
}
