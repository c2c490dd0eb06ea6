/*
 * Registers the export feature's Koin definitions. These cover the flow manager that runs an
 * export, the data and params providers it draws on, the export manager, notifications,
 * publishing, error parsing, and the bundle and session helpers, plus named constants and the
 * output folder. Definitions declared with single are built once per Koin container on first
 * request, while factory ones build a new instance on every lookup. Each get() is resolved by
 * type, or by name where named is used, when the owning definition is built, so an unregistered
 * type fails at that moment.
 */
package com.fenriro.sdk.export.di

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.export.data.DefaultExportErrorParser
import com.fenriro.sdk.export.data.DefaultExportNotificationManger
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.EmptyExportSessionHelper
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportErrorParser
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportNotificationManager
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.export.data.SimpleExportBundleProvider
import com.fenriro.sdk.export.data.SimpleExportParamsProvider
import com.fenriro.sdk.export.internal.EditorExportDataProvider
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.internal.ExportManager
import org.koin.dsl.module
import org.koin.core.qualifier.named

class VeExportKoinModule {
    /**
     * A new Koin module is built for each VeExportKoinModule instance, so callers should load one
     * instance's module into Koin.
     */
    val module = module {

        // As a single, the flow manager keeps the one ExportDataProvider it received at creation,
        // even though ExportDataProvider is declared as a factory.
        single<ExportFlowManager> {
            ForegroundExportFlowManager(
                exportDataProvider = get(),
                exportSessionHelper = get(),
                exportDir = get(named("exportDir")),
                publishManager = get(),
                errorParser = get(),
                exportBundleProvider = get(),
                eventConverter = get()
            )
        }

        /**
         * Offset of the export preview, in milliseconds.
         */
        single<Long>(named("exportPreviewOffsetMs")) {
            500L
        }

        /**
         * Duration of the source video used for slide shows, in milliseconds.
         */
        single<Long>(named("slideShowSourceVideoDurationMs")) {
            2000L
        }

        /**
         * Folder where exported media will be stored.
         */
        single<Uri>(named("exportDir")) {
            get<Context>().getExternalFilesDir("")?.let {
                Uri.fromFile(it)
                    ?.buildUpon()
                    ?.appendPath("export")
                    ?.build()
            } ?: throw NullPointerException("exportDir should't be null!")
        }

        single<ExportNotificationManager> {
            DefaultExportNotificationManger(get(), get())
        }

        single<PublishManager> {
            DefaultPublishManager()
        }

        single<ExportManager> {
            ExportManager(
                videoDecoderFactory = get(),
                maskRendererFactory = get(),
                gifMaker = get(),
                videoDurationExtractor = get(named("videoDurationExtractor"))
            )
        }

        // Each lookup builds a new provider, which also gets a fresh ExportParamsProvider and the
        // shared ExportManager single.
        factory<ExportDataProvider> {
            EditorExportDataProvider(
                context = get(),
                imageSaverHelper = get(),
                previewOffsetMs = get(named("exportPreviewOffsetMs")),
                maskRendererFactory = get(),
                exportParamsProvider = get(),
                mediaSizeResolver = get(),
                exportManager = get(),
                videoDecoderFactory = get(),
                hardwareClassProvider = get()
            )
        }

        factory<ExportParamsProvider> {
            SimpleExportParamsProvider(
                exportDir = get(named("exportDir")),
                mediaFileNameHelper = get(),
                watermarkBuilder = get(),
            )
        }

        single<ExportSessionHelper> {
            EmptyExportSessionHelper()
        }

        single<ExportErrorParser> {
            DefaultExportErrorParser()
        }

        single<ExportBundleProvider> {
            SimpleExportBundleProvider()
        }
    }
}
