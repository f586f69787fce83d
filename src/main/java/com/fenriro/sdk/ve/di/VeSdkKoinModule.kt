/*
 * Declares the Koin dependency graph for the video editor, binding SDK interfaces to the
 * implementations the rest of the code resolves with get(). Most entries are singles shared for
 * the container's lifetime, while a few are factories that build a fresh object per request.
 * Definitions marked createdAtStart run as soon as the container starts, and two of them exist
 * only for their side effects: registering a MemoryCallback and publishing the GIF decoder
 * provider to VideoEffectsHelper. Several definitions call androidContext(), so the module must be
 * loaded into a container started with an Android context. AutoCutApiService also needs an
 * Interceptor named "networkAvailabilityInterceptor" registered elsewhere, or its resolution
 * fails.
 */
package com.fenriro.sdk.ve.di

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.GLHardwareClassProvider
import com.fenriro.sdk.core.GLMediaResolutionProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SDKCompatibilityDetectorImpl
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VeSdkStorageProviderFactory
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.ve.analytics.ApiAnalyticsConverter
import com.fenriro.sdk.ve.data.EditorAspectProvider
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.InternetConnectionManager
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.VeSdkSessionsParamsProvider
import com.fenriro.sdk.ve.data.VideoBackgroundType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.domain.EmptyThemeProvider
import com.fenriro.sdk.ve.domain.VideoEditorSizeResolver
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.DefaultGifFramesCache
import com.fenriro.sdk.ve.media.FFmpegGifDecoderProvider
import com.fenriro.sdk.ve.media.GifFramesCache
import com.fenriro.sdk.ve.media.ImageGalleryValidator
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.media.VideoGalleryResourceValidator
import com.fenriro.sdk.ve.processing.DefaultVideoDecoderFactory
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFprobe
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.MaskRenderFactory
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

class VeSdkKoinModule {

    val module = module {

        // Singles are built lazily on first request and then reused; these two defaults take no
        // dependencies.
        single<ThemeProvider> { EmptyThemeProvider() }
        single<AspectRatioProvider> { DefaultAspectRatioProvider() }

        // Created eagerly at container start rather than on first injection, so its construction
        // cost is paid up front.
        single<HardwareClassProvider>(createdAtStart = true) { GLHardwareClassProvider() }
        single<MediaResolutionProvider> { GLMediaResolutionProvider(get()) }

        // A factory, so every injection point receives its own InternetConnectionManager built on
        // the application context.
        factory<ConnectionManager> { InternetConnectionManager(androidContext()) }

        single<MediaSizeResolver> { VideoEditorSizeResolver(get()) }

        // DefaultVideoDecoderFactory is referenced without a constructor call, so every resolution
        // returns that same instance even though it is declared as a factory.
        factory<VideoDecoderFactory> { DefaultVideoDecoderFactory }

        single<AREffectPlayerProvider> { SimpleEffectPlayerManager(get(), get(), get()) }
        // Relies on a Context being bound in the container, which androidContext setup provides.
        single<ContentResolver> { get<Context>().contentResolver }
        single<NotificationManager> {
            // getSystemService returns a nullable value; the cast makes resolution throw instead
            // of registering null when the service is unavailable.
            ContextCompat.getSystemService<NotificationManager>(
                get(),
                NotificationManager::class.java
            ) as NotificationManager
        }

        single<UriHelper> { UriHelper() }

        single<IMaskRendererFactory> {
            MaskRenderFactory(get(), get())
        }
        single<WatermarkProvider> {
            // getWatermarkBitmap always returns null here, so consumers of this provider get no
            // watermark bitmap.
            object : WatermarkProvider {
                override fun getWatermarkBitmap(): Bitmap? = null
            }
        }
        single<SDKCompatibilityDetector> { SDKCompatibilityDetectorImpl(get()) }
        single<MediaFileNameHelper> { MediaFileNameHelper() }

        // Theme Providers
        single<AutoCutThemesJsonParser> { AutoCutThemesJsonParser() }
        // Resolution fails unless another module registers an Interceptor under this exact
        // qualifier.
        single<AutoCutApiService> { AutoCutApiService(
            get<Interceptor>(qualifier = named("networkAvailabilityInterceptor")),
            false
        ) }
        // Passes the autoCutApi property of the shared AutoCutApiService single rather than
        // constructing a separate API client.
        single<AutoCutDataSource> { AutoCutDataSource(
            androidContext(),
            get<AutoCutApiService>().autoCutApi,
            get(),
        ) }
        single<AutoCutConfig> { AutoCutConfig("", "") }
        // Stored as a single, so the flag is computed once from AutoCutConfig.isEmpty() on first
        // request and then reused; consumers must ask for it by this qualifier.
        single<Boolean>(qualifier = named("autoCutConfigured")) { get<AutoCutConfig>().isEmpty().not() }
        single<AutoCutThemesRepository> {
            AutoCutThemesRepository(
                themeProvider = get(),
                themesJsonParser = get(),
                dataSource = get(),
            )
        }

        single<StorageProviderFactory> { VeSdkStorageProviderFactory(androidContext(), get()) }
        single<SessionParamsProvider> { VeSdkSessionsParamsProvider(get()) }
        single<ObjectToFileManager> { ObjectToFileManager(get()) }

        single<AspectsProvider> { EditorAspectProvider() }
        single<InternalSdkAnalytics.InternalAnalyticsEventConverter> { ApiAnalyticsConverter(get()) }
        single<FFmpeg> { FFmpeg(androidContext()) }
        single<FFprobe> { FFprobe(androidContext()) }

        single<ImageSaverHelper> { ImageSaverHelper(get()) }
        factory<GifMaker> { GifMaker(get()) }
        // One shared VideoDrawParams instance, defaulting to center-inside scaling over a black
        // background.
        single<VideoDrawParams> {
            VideoDrawParams(VideoScaleType.CenterInside(VideoBackgroundType.Black))
        }
        single<WatermarkBuilder> { BitmapWatermarkBuilder(get()) }

        factory<DurationHelper> { DurationHelper() }

        // The two extractors share a type and differ only by qualifier, so callers must request
        // one by name; an unqualified get<DurationExtractor>() matches neither.
        single<DurationExtractor>(qualifier = named("videoDurationExtractor")) { DurationExtractor(video = true) }
        single<DurationExtractor>(qualifier = named("audioDurationExtractor")) { DurationExtractor(video = false) }

        // Same pattern as the extractors: video and image validators are resolved only through
        // their qualifiers.
        single<MediaDataGalleryValidator>(qualifier = named("videoDataValidator")) { VideoGalleryResourceValidator(get()) }
        single<MediaDataGalleryValidator>(qualifier = named("imageDataValidator")) { ImageGalleryValidator(get()) }

        // Eager so the memory callback is registered at startup; the Context and callback are kept
        // as a pair so onClose can unregister that same callback, and the null check skips
        // unregistering when no instance exists.
        single<Pair<Context, MemoryCallback>>(qualifier = named("cacheRegistryInitializer"), createdAtStart = true) {
            val callback = MemoryCallback()
            val context = androidContext()
            context.registerComponentCallbacks(callback)
            context to callback
        }.onClose { it ?: return@onClose; it.first.unregisterComponentCallbacks(it.second) }

        single<GifFramesCache> { DefaultGifFramesCache() }

        single<GifDecoderProvider> { FFmpegGifDecoderProvider(androidContext(), get()) }
        // A Unit single used only for its side effect: at container start it resolves the
        // GifDecoderProvider and stores it in VideoEffectsHelper's static field.
        single<Unit>(qualifier = named("gifDecoderInitializer"), createdAtStart = true) {
            VideoEffectsHelper.gifDecoderProvider = get<GifDecoderProvider>()
        }
    }
}
