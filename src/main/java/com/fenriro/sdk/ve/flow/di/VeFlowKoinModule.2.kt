package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

class VeFlowKoinModule {

    /**
     * Single bindings are built once per Koin container and shared. The factory below builds a new
     * handler on every lookup. The view model lives as long as its owner.
     */
    val module: Module = module {
        single<NetworkExceptionProvider>(definition = NetworkExceptionProviderDefinition)

        single<OrderProvider>(definition = EmptyOrderProviderDefinition)

        single<OrderProvider>(definition = SecondEmptyOrderProviderDefinition)

        single<OrderProvider>(definition = DefaultFxOrderProviderDefinition)

        single<OrderProvider>(definition = ThirdEmptyOrderProviderDefinition)

        single<EnabledEffectsProvider>(definition = EnabledEffectsProviderDefinition)

        factory<ActionHandler>(definition = ActionHandlerDefinition)

        viewModel<VideoCreationViewModel>(definition = VideoCreationViewModelDefinition)
    }
}
