/*
 * Builds a Koin module that wires AR effect playback into the core SDK as root-scope singletons,
 * each created on its first lookup and then cached. The two central definitions, the effect player
 * provider and the editor utility manager, both read the device hardware class and the license
 * face-AR flag. From those two checks they pick either the full Fenriro implementations or the
 * simple and empty fallbacks. Supporting definitions publish license values and resource
 * extraction settings under string qualifiers, and the two factories resolve them back by the same
 * keys. License values are read from FenriroLicenseManager when each singleton is first requested.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(KoinInternalApi::class)

package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.supportsFaceAR
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry

/**
 * Qualifier names shared by the definitions below and by their lookups; a definition is keyed by
 * type plus qualifier, so a lookup with a different string would not find it.
 */
private const val KEY_LICENSE_SUPPORTS_FACE_AR = "licenseSupportsFaceAR"
private const val KEY_LICENSE_MAX_FACES = "maxFacesSupported"

private const val KEY_AR_EFFECTS_CLOUD_URL = "arEffectsCloudUrl"

/**
 * Settings passed to the Fenriro utility manager; this module registers defaults for them, which
 * are no extraction and no extra paths.
 */
private const val KEY_EXTRACT_RESOURCES = "extractExternalResources"
private const val KEY_RESOURCE_PATHS = "externalResourcePaths"

/**
 * This module provides ar effects integration based on Fenriro EffectPlayer.
 * To start work please provide [HardwareClassProvider].
 */
class FenriroEffectPlayerKoinModule {
    /**
     * Passing false turns off created-at-start, so every _createdAtStart check below is false and
     * each singleton is built on its first get rather than when the module loads.
     */
    val module: Module = Module(false).also { koinModule ->
        // Each definition is registered as a singleton in the root scope:
        // indexed by its primary type and prepared for eager creation if the module requires it.
        val arEffectPlayerProviderFactory = SingleInstanceFactory(
            BeanDefinition<AREffectPlayerProvider>(
                ScopeRegistry.rootScopeQualifier,
                AREffectPlayerProvider::class,
                null,
                { _ ->
                    val deviceClass = get<HardwareClassProvider>(HardwareClassProvider::class, null, null)
                        .provideHardwareClass()
                    val licenseSupportsFaceAR =
                        get<Boolean>(Boolean::class, named(KEY_LICENSE_SUPPORTS_FACE_AR), null)
                    // Both this factory and the EditorUtilityManager factory must keep this same
                    // check. Otherwise FenriroAREffectPlayerProvider could receive an
                    // EmptyUtilityManager, or the utility manager would be built for a device that
                    // falls back to SimpleEffectPlayerManager.
                    if (deviceClass.supportsFaceAR && licenseSupportsFaceAR) {

                        // These three are also resolved in the fallback branch, so their
                        // definitions must be present in the graph on every device, not only on
                        // face-AR capable ones.
                        val mediaSizeResolver = get<MediaSizeResolver>(MediaSizeResolver::class, null, null)
                        val mediaResolutionProvider =
                            get<MediaResolutionProvider>(MediaResolutionProvider::class, null, null)
                        val aspectRatioProvider = get<AspectRatioProvider>(AspectRatioProvider::class, null, null)

                        // maxFaces is read from the license when this provider is first created,
                        // and the EditorUtilityManager resolved here comes from the factory below,
                        // which under the same check returns the manager built by
                        // FenriroClassFactory.
                        FenriroAREffectPlayerProvider(
                            mediaSizeResolver = mediaSizeResolver,
                            mediaResolutionProvider = mediaResolutionProvider,
                            aspectRatioProvider = aspectRatioProvider,
                            maxFaces = get<Int>(Int::class, named(KEY_LICENSE_MAX_FACES), null),
                            editorUtilityManager = get<EditorUtilityManager>(EditorUtilityManager::class, null, null)
                        )
                    } else {
                        // Used when either the device or the license lacks face-AR support; this
                        // player gets no face limit and no utility manager.
                        SimpleEffectPlayerManager(
                            mediaSizeResolver = get<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                            mediaResolutionProvider = get<MediaResolutionProvider>(
                                MediaResolutionProvider::class,
                                null,
                                null
                            ),
                            aspectRatioProvider = get<AspectRatioProvider>(AspectRatioProvider::class, null, null)
                        )
                    }
                },
                Kind.Singleton,
                emptyList()
            )
        )
        // Indexing keys the factory by its declared class and qualifier; the two Boolean
        // definitions below can live side by side only because their qualifiers differ.
        koinModule.indexPrimaryType(arEffectPlayerProviderFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(arEffectPlayerProviderFactory)
        }
        KoinDefinition(koinModule, arEffectPlayerProviderFactory)

        val extractResourcesQualifier = named(KEY_EXTRACT_RESOURCES)
        val extractResourcesFactory = SingleInstanceFactory(
            BeanDefinition<Boolean>(
                ScopeRegistry.rootScopeQualifier,
                Boolean::class,
                extractResourcesQualifier,
                {
                    // Resources are not extracted by default.
                    false
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(extractResourcesFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(extractResourcesFactory)
        }
        KoinDefinition(koinModule, extractResourcesFactory)

        val resourcePathsQualifier = named(KEY_RESOURCE_PATHS)
        // Registered under the raw List class, so the element type is not part of the key, and the
        // lookup in the utility manager factory must use List::class with this same qualifier.
        val resourcePathsFactory = SingleInstanceFactory(
            BeanDefinition<List<String>>(
                ScopeRegistry.rootScopeQualifier,
                List::class,
                resourcePathsQualifier,
                {
                    // No external resource paths are configured by default.
                    emptyList<String>()
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(resourcePathsFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(resourcePathsFactory)
        }
        KoinDefinition(koinModule, resourcePathsFactory)

        val utilityManagerFactory = SingleInstanceFactory(
            BeanDefinition<EditorUtilityManager>(
                ScopeRegistry.rootScopeQualifier,
                EditorUtilityManager::class,
                null,
                { _ ->
                    val deviceClass = get<HardwareClassProvider>(HardwareClassProvider::class, null, null)
                        .provideHardwareClass()
                    val licenseSupportsFaceAR =
                        get<Boolean>(Boolean::class, named(KEY_LICENSE_SUPPORTS_FACE_AR), null)
                    // Same condition as in the player provider factory; if the device supports
                    // face AR but the license does not, or the reverse, the result is
                    // EmptyUtilityManager.
                    if (deviceClass.supportsFaceAR && licenseSupportsFaceAR) {
                        // Context is only requested on the face-AR path, and a Context definition
                        // must exist in the Koin graph for this resolution to succeed.
                        val context = get<Context>(Context::class, null, null)
                        // The token is read once, when this singleton is first created, so later
                        // token changes do not reach the cached manager.
                        val licence = FenriroLicenseManager.token

                        FenriroClassFactory.createUtilityManager(
                            context = context,
                            licenseToken = licence,
                            extractResources = get<Boolean>(Boolean::class, named(KEY_EXTRACT_RESOURCES), null),
                            externalResourcePaths = get<List<String>>(
                                List::class,
                                named(KEY_RESOURCE_PATHS),
                                null
                            )
                        )
                    } else {
                        EmptyUtilityManager()
                    }
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(utilityManagerFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(utilityManagerFactory)
        }
        KoinDefinition(koinModule, utilityManagerFactory)

        // The theme provider is the same whatever the device class or license allows.
        val themeProviderFactory = SingleInstanceFactory(
            BeanDefinition<ThemeProvider>(
                ScopeRegistry.rootScopeQualifier,
                ThemeProvider::class,
                null,
                { FenriroAutoCutThemeProvider() },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(themeProviderFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(themeProviderFactory)
        }
        KoinDefinition(koinModule, themeProviderFactory)

        val arEffectsCloudUrlQualifier = named(KEY_AR_EFFECTS_CLOUD_URL)
        val arEffectsCloudUrlFactory = SingleInstanceFactory(
            BeanDefinition<String>(
                ScopeRegistry.rootScopeQualifier,
                String::class,
                arEffectsCloudUrlQualifier,
                {
                    // Read once from the license and then cached; a null cloud URL is replaced by
                    // a non-null String so that the declared String type holds.
                    FenriroLicenseManager.license.arCloudUrl ?: ""
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(arEffectsCloudUrlFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(arEffectsCloudUrlFactory)
        }
        KoinDefinition(koinModule, arEffectsCloudUrlFactory)

        val licenseSupportsFaceArQualifier = named(KEY_LICENSE_SUPPORTS_FACE_AR)
        val licenseSupportsFaceArFactory = SingleInstanceFactory(
            BeanDefinition<Boolean>(
                ScopeRegistry.rootScopeQualifier,
                Boolean::class,
                licenseSupportsFaceArQualifier,
                {
                    // Cached after the first read, so both factories above see the same flag even
                    // if the license changes later.
                    FenriroLicenseManager.license.supportsFaceAR
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(licenseSupportsFaceArFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(licenseSupportsFaceArFactory)
        }
        KoinDefinition(koinModule, licenseSupportsFaceArFactory)

        val licenseMaxFacesQualifier = named(KEY_LICENSE_MAX_FACES)
        val licenseMaxFacesFactory = SingleInstanceFactory(
            BeanDefinition<Int>(
                ScopeRegistry.rootScopeQualifier,
                Int::class,
                licenseMaxFacesQualifier,
                {
                    // Injected as maxFaces into FenriroAREffectPlayerProvider and only resolved on
                    // the face-AR path.
                    FenriroLicenseManager.license.maxFaces
                },
                Kind.Singleton,
                emptyList()
            )
        )
        koinModule.indexPrimaryType(licenseMaxFacesFactory)
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(licenseMaxFacesFactory)
        }
        KoinDefinition(koinModule, licenseMaxFacesFactory)
    }
}
