/*
 * Wires the AR effects data layer into Koin as singletons built from the Android application
 * context. One database-backed EffectsLocalDataSource and one ArEffectsResourceManager are shared
 * by both repositories defined here. The named backend repository combines a remote data source,
 * the local source and its own asset provider, and is built only when first requested. The
 * ArEffectsRepositoryProvider wraps an InternalArEffectsRepository and is created as soon as Koin
 * starts, so the database and resource manager are built then too.
 */
package com.fenriro.sdk.arcloud.di

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.BackendArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.InternalArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.remote.EffectsApiService
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import com.fenriro.sdk.arcloud.ext.ARCloudInternetAvailabilityInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each instance builds its own Module, so loading two instances gives two independent definition
 * sets.
 */
class ArCloudKoinModule {
    val module: Module = module {

        // The database is opened only on first resolution, and every get() in this module then
        // reuses this one instance.
        single<EffectsLocalDataSource> {
            val database = EffectsDatabase.buildDatabase(androidApplication())
            EffectsLocalDataSource(database.effectDao())
        }

        // Consumers must ask with named("backendArEffectsRepository"); an unqualified request for
        // ArEffectsRepository does not match this definition.
        single<ArEffectsRepository>(named("backendArEffectsRepository")) {
            val interceptor = ARCloudInternetAvailabilityInterceptor(
                connectivityManager = androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            )
            val effectsApiService = EffectsApiService(
                networkAvailabilityInterceptor = interceptor,
                false
            ).effectsApi

            // Dependencies are looked up when this lambda runs, so the definition at the bottom of
            // the module is still found here.
            val effectResourceManager = get<ArEffectsResourceManager>()
            // Resolved lazily on first use
            val effectsApiUrl = inject<String>(named("arEffectsCloudUrl"))
            val effectsRemoteDataSource = EffectsRemoteDataSource(
                effectsApi = effectsApiService,
                arEffectsCloudUrl = effectsApiUrl,
                storageEffectsDir = effectResourceManager.storageEffectsDir,
                storagePreviewsDir = effectResourceManager.storagePreviewsDir,
            )

            val application = androidApplication()
            // This provider and its ArEffectsAssetsManager are new objects, not shared with the
            // ones built for the provider below.
            val effectsProvider = AssetEffectsProvider(
                context = application,
                arEffectsResourceManager = effectResourceManager,
                arEffectsAssetsManager = ArEffectsAssetsManager()
            )
            // get() resolves the shared EffectsLocalDataSource singleton.
            BackendArEffectsRepository(
                remoteDataSource = effectsRemoteDataSource,
                localDataSource = get(),
                assetEffectsProvider = effectsProvider,
                effectsPreviewManager = ArEffectsAssetsManager(),
                assets = androidContext().assets
            )
        }

        // createdAtStart makes Koin build this at startup, pulling in the local data source and
        // resource manager eagerly.
        single<ArEffectsRepositoryProvider>(createdAtStart = true) {
            val application = androidApplication()
            val effectResourceManager = get<ArEffectsResourceManager>()
            val effectsProvider = AssetEffectsProvider(
                context = application,
                arEffectsResourceManager = effectResourceManager,
                arEffectsAssetsManager = ArEffectsAssetsManager()
            )
            // The repository is passed straight into the ArEffectsRepositoryProvider constructor
            // through the function reference.
            InternalArEffectsRepository(
                localDataSource = get(),
                assetEffectsProvider = effectsProvider,
                assets = androidContext().assets
            ).let(::ArEffectsRepositoryProvider)
        }

        single<String>(named("arEffectsCloudUrl")) { "" }

        single<Set<String>>(named("prioritizedMasks")) {
            emptySet()
        }

        // Unqualified, so both repositories get this one instance and its storage directories,
        // rooted in the app's files directory.
        single {
            ArEffectsResourceManager(
                assetManager = androidApplication().assets,
                storageDir = androidApplication().filesDir,
            )
        }
    }
}
