package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda32 : Function2<DiScope, DiParametersHolder, WatermarkBuilder> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): WatermarkBuilder {
        // Watermarks are built as bitmaps from the scope's WatermarkProvider; the cast throws when
        // the lookup yields null.
        return BitmapWatermarkBuilder(
            scope.get(WatermarkProvider::class, null, null) as WatermarkProvider
        )
    }
}
