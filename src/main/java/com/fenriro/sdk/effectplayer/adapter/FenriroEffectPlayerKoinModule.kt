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
import unnamed.cc7
import unnamed.n30
import unnamed.n94
import unnamed.on7
import unnamed.t65
import unnamed.u65
import unnamed.v84
import unnamed.vh6

/**
 * These strings are Koin qualifier names. Every lookup and registration of these values must use
 * exactly the same text.
 */
private const val KEY_LICENSE_SUPPORTS_FACE_AR = "licenseSupportsFaceAR"
private const val KEY_LICENSE_MAX_FACES = "maxFacesSupported"

private const val KEY_AR_EFFECTS_CLOUD_URL = "arEffectsCloudUrl"

private const val KEY_EXTRACT_RESOURCES = "extractExternalResources"
private const val KEY_RESOURCE_PATHS = "externalResourcePaths"

/**
 * This module provides ar effects integration based on Fenriro EffectPlayer.
 * To start work please provide [HardwareClassProvider].
 */
class FenriroEffectPlayerKoinModule {
    val module: t65 = u65.b(false) { koinModule ->
        // Each definition is registered as a singleton in the root scope:
        // indexed by its primary type and prepared for eager creation if the module requires it.
        val arEffectPlayerProviderFactory = on7(
            n30<AREffectPlayerProvider>(
                cc7.e.a(),
                AREffectPlayerProvider::class,
                null,
                { scope, _ ->
                    val deviceClass = scope.e<HardwareClassProvider>(HardwareClassProvider::class, null, null)
                        .provideHardwareClass()
                    // The license flag is resolved by the qualifier KEY_LICENSE_SUPPORTS_FACE_AR,
                    // which this module registers further down. It is fetched before the check, so
                    // its definition must exist even on devices without face AR.
                    val licenseSupportsFaceAR =
                        scope.e<Boolean>(Boolean::class, vh6.b(KEY_LICENSE_SUPPORTS_FACE_AR), null)
                    // Both this factory and the EditorUtilityManager factory must keep this same
                    // check. Otherwise FenriroAREffectPlayerProvider could receive an
                    // EmptyUtilityManager, or the utility manager would be built for a device that
                    // falls back to SimpleEffectPlayerManager.
                    if (deviceClass.supportsFaceAR && licenseSupportsFaceAR) {

                        val mediaSizeResolver = scope.e<MediaSizeResolver>(MediaSizeResolver::class, null, null)
                        val mediaResolutionProvider =
                            scope.e<MediaResolutionProvider>(MediaResolutionProvider::class, null, null)
                        val aspectRatioProvider = scope.e<AspectRatioProvider>(AspectRatioProvider::class, null, null)

                        FenriroAREffectPlayerProvider(
                            mediaSizeResolver = mediaSizeResolver,
                            mediaResolutionProvider = mediaResolutionProvider,
                            aspectRatioProvider = aspectRatioProvider,
                            maxFacesSupported = scope.e<Int>(Int::class, vh6.b(KEY_LICENSE_MAX_FACES), null),
                            utilityManager = scope.e<EditorUtilityManager>(EditorUtilityManager::class, null, null)
                        )
                    } else {
                        // The fallback needs neither the utility manager nor the face limit, so
                        // neither is resolved on this path.
                        SimpleEffectPlayerManager(
                            mediaSizeResolver = scope.e<MediaSizeResolver>(MediaSizeResolver::class, null, null),
                            mediaResolutionProvider = scope.e<MediaResolutionProvider>(
                                MediaResolutionProvider::class,
                                null,
                                null
                            ),
                            aspectRatioProvider = scope.e<AspectRatioProvider>(AspectRatioProvider::class, null, null)
                        )
                    }
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(arEffectPlayerProviderFactory)
        if (koinModule.e()) {
            koinModule.g(arEffectPlayerProviderFactory)
        }
        n94(koinModule, arEffectPlayerProviderFactory)

        val extractResourcesQualifier = vh6.b(KEY_EXTRACT_RESOURCES)
        val extractResourcesFactory = on7(
            n30<Boolean>(
                cc7.e.a(),
                Boolean::class,
                extractResourcesQualifier,
                { _, _ ->
                    false
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(extractResourcesFactory)
        if (koinModule.e()) {
            koinModule.g(extractResourcesFactory)
        }
        n94(koinModule, extractResourcesFactory)

        val resourcePathsQualifier = vh6.b(KEY_RESOURCE_PATHS)
        val resourcePathsFactory = on7(
            n30<List<String>>(
                cc7.e.a(),
                List::class,
                resourcePathsQualifier,
                { _, _ ->
                    emptyList<String>()
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(resourcePathsFactory)
        if (koinModule.e()) {
            koinModule.g(resourcePathsFactory)
        }
        n94(koinModule, resourcePathsFactory)

        val utilityManagerFactory = on7(
            n30<EditorUtilityManager>(
                cc7.e.a(),
                EditorUtilityManager::class,
                null,
                { scope, _ ->
                    val deviceClass = scope.e<HardwareClassProvider>(HardwareClassProvider::class, null, null)
                        .provideHardwareClass()
                    val licenseSupportsFaceAR =
                        scope.e<Boolean>(Boolean::class, vh6.b(KEY_LICENSE_SUPPORTS_FACE_AR), null)
                    if (deviceClass.supportsFaceAR && licenseSupportsFaceAR) {
                        val context = scope.e<Context>(Context::class, null, null)
                        // The token is read when this factory runs, not when the module is built,
                        // so the license must be available by the first resolution.
                        val licence = FenriroLicenseManager.token

                        FenriroClassFactory.createUtilityManager(
                            context = context,
                            licenseToken = licence,
                            extractResources = scope.e<Boolean>(Boolean::class, vh6.b(KEY_EXTRACT_RESOURCES), null),
                            externalResourcePaths = scope.e<List<String>>(
                                List::class,
                                vh6.b(KEY_RESOURCE_PATHS),
                                null
                            )
                        )
                    } else {
                        // This is used when either the device class or the license lacks face AR.
                        EmptyUtilityManager()
                    }
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(utilityManagerFactory)
        if (koinModule.e()) {
            koinModule.g(utilityManagerFactory)
        }
        n94(koinModule, utilityManagerFactory)

        val themeProviderFactory = on7(
            n30<ThemeProvider>(
                cc7.e.a(),
                ThemeProvider::class,
                null,
                { _, _ -> FenriroAutoCutThemeProvider() },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(themeProviderFactory)
        if (koinModule.e()) {
            koinModule.g(themeProviderFactory)
        }
        n94(koinModule, themeProviderFactory)

        val arEffectsCloudUrlQualifier = vh6.b(KEY_AR_EFFECTS_CLOUD_URL)
        val arEffectsCloudUrlFactory = on7(
            n30<String>(
                cc7.e.a(),
                String::class,
                arEffectsCloudUrlQualifier,
                { _, _ ->
                    FenriroLicenseManager.license.arCloudUrl ?: ""
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(arEffectsCloudUrlFactory)
        if (koinModule.e()) {
            koinModule.g(arEffectsCloudUrlFactory)
        }
        n94(koinModule, arEffectsCloudUrlFactory)

        val licenseSupportsFaceArQualifier = vh6.b(KEY_LICENSE_SUPPORTS_FACE_AR)
        val licenseSupportsFaceArFactory = on7(
            n30<Boolean>(
                cc7.e.a(),
                Boolean::class,
                licenseSupportsFaceArQualifier,
                { _, _ ->
                    FenriroLicenseManager.license.supportsFaceAR
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(licenseSupportsFaceArFactory)
        if (koinModule.e()) {
            koinModule.g(licenseSupportsFaceArFactory)
        }
        n94(koinModule, licenseSupportsFaceArFactory)

        val licenseMaxFacesQualifier = vh6.b(KEY_LICENSE_MAX_FACES)
        val licenseMaxFacesFactory = on7(
            n30<Int>(
                cc7.e.a(),
                Int::class,
                licenseMaxFacesQualifier,
                { _, _ ->
                    FenriroLicenseManager.license.maxFaces
                },
                v84.Singleton,
                emptyList()
            )
        )
        koinModule.f(licenseMaxFacesFactory)
        if (koinModule.e()) {
            koinModule.g(licenseMaxFacesFactory)
        }
        n94(koinModule, licenseMaxFacesFactory)
    }
}
