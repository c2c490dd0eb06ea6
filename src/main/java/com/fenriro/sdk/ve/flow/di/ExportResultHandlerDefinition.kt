package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler

import kotlin.jvm.functions.Function2

import unnamed.DiParametersHolder
import unnamed.DiScope

internal object ExportResultHandlerDefinition :
    Function2<DiScope, DiParametersHolder, ExportResultHandler> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ExportResultHandler {
        // A new handler with no dependencies is created each time this definition is invoked.
        return ExportResultHandler()
    }
}
