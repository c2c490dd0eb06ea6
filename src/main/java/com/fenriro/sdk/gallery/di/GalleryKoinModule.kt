/*
 * Registers the gallery feature's dependencies in a Koin module. One media loader instance is
 * built lazily and shared, also under the editor content loader type. One PreviewHandler is shared
 * by the pager and gallery view models. Content providers and the preview player are factories, so
 * each injection gets a new object. Named values, validators and other inputs resolve from
 * elsewhere in the Koin graph and must be declared there.
 */
package com.fenriro.sdk.gallery.di

import android.app.Application
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.data.GalleryConfig
import com.fenriro.sdk.gallery.domain.ExoPreviewVideoPlayer
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.domain.GalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.domain.OpenFromGalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import com.fenriro.sdk.gallery.ui.preview.PreviewViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import kotlinx.coroutines.Dispatchers

internal class GalleryKoinModule {
    val module = module {
        // Built once on first request; the duration and validation wrapper come from other
        // modules, so resolution fails if they are absent.
        single<GalleryMediaLoader> {
            GalleryMediaContentLoader(
                context = get<Application>().applicationContext,
                minVideoSourceDuration = get(named("minVideoSourceDuration")),
                mediaValidationWrapper = get()
            )
        }
        // The gallery loader is also exposed as the editor's content loader
        single<EditorMediaContentLoader> { get<GalleryMediaLoader>() as EditorMediaContentLoader }
        // Being a single, the same handler reaches both GalleryPagerViewModel and
        // GalleryViewModel, which lets them share preview state.
        single { PreviewHandler() }
        viewModel {
            GalleryPagerViewModel(
                galleryMediaLoader = get(),
                previewHandler = get(),
                mediaValidationWrapper = get(),
                featureDurationConfigProvider = get(),
                autoCutConfigured = get(named("autoCutConfigured"))
            )
        }
        // One GalleryConfig instance is shared by every GalleryViewModel created from this module.
        single { GalleryConfig() }
        // The dispatcher is fixed to Dispatchers.Default here rather than resolved from Koin, so
        // it cannot be replaced through the graph.
        viewModel {
            GalleryViewModel(
                context = androidContext(),
                galleryMediaLoader = get(),
                galleryDispatcher = Dispatchers.Default,
                imageValidator = get(named("imageDataValidator")),
                videoValidator = get(named("videoDataValidator")),
                vibrationManager = get(),
                previewHandler = get(),
                galleryConfig = get()
            )
        }

        // Auto selection of a single video is enabled unless a parameter is passed
        factory<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")) { (enableAutoSelectSingleVideo: Boolean?) ->
            GalleryMediaContentProvider(enableAutoSelectSingleVideo ?: true)
        }

        // Takes no parameters, unlike the fragment-based provider, and gives a new instance on
        // every request.
        factory<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider")) {
            OpenFromGalleryMediaContentProvider()
        }

        // Each request creates a new player; the context is resolved by type from the graph.
        factory<PreviewVideoPlayer> { ExoPreviewVideoPlayer(context = get()) }
        // Both constructor arguments are resolved by type.
        viewModel { PreviewViewModel(get(), get()) }
    }
}
