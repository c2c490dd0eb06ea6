/*
 * Holds the SDK's Koin module, which VeUiSdkModuleDefinition declares and which is not created
 * eagerly at start.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.module.Module
import org.koin.dsl.module

class VeUiSdkKoinModule {

    val module: Module = module(createdAtStart = false, moduleDeclaration = VeUiSdkModuleDefinition)
}
