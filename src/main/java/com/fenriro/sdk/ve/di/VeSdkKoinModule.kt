/*
 * Assembles one Koin module for the video engine from definition objects and inline lambdas. A
 * single is created once per Koin context and then reused, a factory is built anew on every
 * request, and the two createdAtStart singles are built as soon as Koin starts. Definitions
 * resolve their dependencies from the scope they receive, so GifMaker's FFmpeg and
 * ImageSaverHelper's ObjectToFileManager come from bindings declared here.
 */
package com.fenriro.sdk.ve.di

import android.app.NotificationManager
import android.content.Context
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.playback.internal.avplayer.PlayerVideoDecoderFactory
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoEditorSizeResolver
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DefaultGifDecoder
import com.fenriro.sdk.ve.media.GifFramesCache
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFprobe
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.MaskRendererFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.onClose
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The video engine's definitions: media helpers, ffmpeg, validators, watermark, decoders and the
 * memory callback that evicts caches when memory runs low.
 */
class VeSdkKoinModule {

    /**
     * The module is rebuilt each time a VeSdkKoinModule is constructed. Every definition lambda
     * gets its Scope as this and the ParametersHolder as it, and passes both straight to the
     * definition object.
     */
    val module = module {
        single<AspectRatioProvider> { AspectRatioProviderDefinition.invoke(this, it) }
        single<HardwareClassProvider> { HardwareClassProviderDefinition.invoke(this, it) }
        single<AspectsProvider> { AspectsProviderDefinition.invoke(this, it) }
        single<InternalSdkAnalytics.InternalAnalyticsEventConverter> { ApiAnalyticsConverterDefinition.invoke(this, it) }
        single<FFmpeg> { FFmpegDefinition.invoke(this, it) }
        single<FFprobe> { FFprobeDefinition.invoke(this, it) }
        single<ImageSaverHelper> { ImageSaverHelperDefinition.invoke(this, it) }
        single<GifMaker> { GifMakerDefinition.invoke(this, it) }
        factory<VideoDrawParams> { VideoDrawParamsDefinition.invoke(this, it) }
        factory<WatermarkBuilder> { WatermarkBuilderDefinition.invoke(this, it) }
        factory<DurationHelper> { DurationHelperDefinition.invoke(this, it) }
        // DurationExtractor and MediaDataGalleryValidator are each bound twice and told apart only
        // by these names, so a consumer must ask with the same qualifier to get the intended
        // variant.
        factory<DurationExtractor>(named("videoDurationExtractor")) { VideoDurationExtractorDefinition.invoke(this, it) }
        factory<DurationExtractor>(named("audioDurationExtractor")) { AudioDurationExtractorDefinition.invoke(this, it) }
        factory<MediaDataGalleryValidator>(named("videoDataValidator")) { VideoDataValidatorDefinition.invoke(this, it) }
        factory<MediaDataGalleryValidator>(named("imageDataValidator")) { ImageDataValidatorDefinition.invoke(this, it) }
        // Built at start, so the memory callback is registered from the outset. When the
        // definition is closed, onClose gets the stored pair and unregisters that callback from
        // the same context.
        single<Pair<Context, VeSdkKoinModuleMemoryCallback>>(createdAtStart = true) { MemoryCallbackDefinition.invoke(this, it) } onClose { MemoryCallbackOnClose.invoke(it) }
        factory<GifFramesCache> { GifFramesCacheDefinition.invoke(this, it) }
        // GIF stickers are drawn by decoders sharing one frames cache.
        single<GifDecoderProvider>(createdAtStart = true) {
            // Resolved once, when the provider single is created. GifFramesCache is a factory, so
            // this gives the provider its own cache, which every decoder it creates then shares.
            val framesCache = get<GifFramesCache>()
            // The provider is also stored in the static VideoEffectsHelper.gifDecoderProvider, and
            // createdAtStart makes that assignment happen at Koin start instead of at the first
            // request.
            GifDecoderProvider { uri -> DefaultGifDecoder(uri, framesCache) }.also { VideoEffectsHelper.gifDecoderProvider = it }
        }

        // Each get() takes its type from the constructor parameter and resolves it from the Koin
        // context.
        single<MediaSizeResolver> { VideoEditorSizeResolver(get()) }
        single<IMaskRendererFactory> { MaskRendererFactory(get()) }
        // The decoder factory is an object, so this single always hands out that one instance.
        single<VideoDecoderFactory> { PlayerVideoDecoderFactory }
        // Bound under its own class, which is how ImageSaverHelperDefinition resolves it.
        single { ObjectToFileManager(get()) }
        // Every request gets a new helper.
        factory { MediaFileNameHelper() }
        // The system NotificationManager, looked up once through the application context and then
        // kept as a single.
        single { androidContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    }
}
