/*
 * Declares the Koin bindings for video export: named configuration values, shared singletons such
 * as the export manager and error parser, and factories that build a new data or params provider
 * each time one is requested. Named qualifiers let values like the export directory and preview
 * offset be looked up by key rather than by type. Koin resolves everything lazily, so each binding
 * is built the first time it is requested.
 */
package com.fenriro.sdk.export.di

import android.content.Context
import androidx.core.net.toUri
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
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.Objects

/**
 * Binds export-related components into the application graph.
 */
class VeExportKoinModule {

    val module = module {
        // configuration
        single(named("exportPreviewOffsetMs")) { 500L }
        single(named("slideShowSourceVideoDurationMs")) { 2000L }
        // Resolves the app's external files directory, appends an "export" segment, and fails fast
        // with a NullPointerException if the directory is unavailable.
        single(named("exportDir")) {
            // getExternalFilesDir can return null when shared storage is not mounted; each safe
            // call passes that null along so requireNonNull reports it once the binding is first
            // resolved.
            get<Context>().getExternalFilesDir("")?.toUri()?.buildUpon()
                ?.appendPath("export")
                ?.build().run { Objects.requireNonNull(this, "exportDir should't be null!") }
        }

        single<ExportNotificationManager> { DefaultExportNotificationManger(get(), get()) }
        single<PublishManager> { DefaultPublishManager() }

        // A single instance, so every EditorExportDataProvider created below shares the same
        // ExportManager.
        single {
            ExportManager(
                videoDecoderFactory = get(),
                maskFactory = get(),
                gifMaker = get(),
                videoDurationExtractor = get(named("videoDurationExtractor"))
            )
        }
        // A factory, so each request builds a new provider; the preview offset is taken from the
        // named 500 ms configuration value.
        factory<ExportDataProvider> {
            EditorExportDataProvider(
                context = get(),
                imageSaverHelper = get(),
                previewOffsetMs = get(named("exportPreviewOffsetMs")),
                exportManager = get(),
                maskRendererFactory = get(),
                videoDecoderFactory = get(),
                exportParamsProvider = get(),
                mediaSizeResolver = get(),
                hardwareClassProvider = get()
            )
        }
        // A factory that reuses the same singleton export directory URI for every instance it
        // builds.
        factory<ExportParamsProvider> {
            SimpleExportParamsProvider(
                exportDir = get(named("exportDir")),
                mediaFileNameHelper = get(),
                watermarkBuilder = get()
            )
        }

        single<ExportSessionHelper> { EmptyExportSessionHelper() }

        single<ExportErrorParser> { DefaultExportErrorParser() }
        single<ExportBundleProvider> { SimpleExportBundleProvider() }
        single<ExportFlowManager> {
            // Although this manager is a singleton, it pulls one ExportDataProvider from the
            // factory when created and keeps that instance for its whole lifetime; the last
            // argument is resolved by its parameter type.
            ForegroundExportFlowManager(
                get<ExportDataProvider>(),
                get<ExportSessionHelper>(),
                get(named("exportDir")),
                false,
                get<PublishManager>(),
                get<ExportErrorParser>(),
                get<ExportBundleProvider>(),
                get()
            )
        }
    }
}
