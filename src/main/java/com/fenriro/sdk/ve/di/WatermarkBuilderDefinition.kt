/*
 * Koin definition for WatermarkBuilder. It ignores the parameters, resolves the WatermarkProvider
 * bound in the scope and wraps it in a BitmapWatermarkBuilder; the module binds this as a factory,
 * so each request gets a new builder.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WatermarkBuilderDefinition : Function2<Scope, ParametersHolder, WatermarkBuilder> {
    override fun invoke(scope: Scope, params: ParametersHolder): WatermarkBuilder {
        // Watermarks are built as bitmaps from the scope's WatermarkProvider.
        return BitmapWatermarkBuilder(
            scope.get(WatermarkProvider::class, null, null)
        )
    }
}
