/*
 * Wires the gallery feature into Koin: one lazily built media loader, also exposed under the
 * editor's loader type, one shared PreviewHandler, three view models, and per-request factories
 * for content providers and the preview player. Every gallery view model and PreviewViewModel
 * receive the same PreviewHandler instance, so preview state set through one is seen by the
 * others. Qualified values such as minVideoSourceDuration and autoCutConfigured are looked up by
 * name when a definition is first resolved.
 */
package com.fenriro.sdk.gallery.di

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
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
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

class GalleryKoinModule {
    val module = module {
        // With createdAtStart = false, the loader is built on the first get, not when Koin starts.
        single<GalleryMediaLoader>(
            createdAtStart = false
        ) {
            GalleryMediaContentLoader(
                context = get<Application>().applicationContext,
                minVideoSourceDuration = get(qualifier = named("minVideoSourceDuration")),
                mediaValidationWrapper = get()
            )
        }

        // Exposes the gallery loader under the editor's loader type
        single<EditorMediaContentLoader>(
            createdAtStart = false
        ) {
            // Returns the same singleton as GalleryMediaLoader, so both types share one loader;
            // resolving this throws ClassCastException if that instance does not implement
            // EditorMediaContentLoader.
            get<GalleryMediaLoader>() as EditorMediaContentLoader
        }

        // Kept as a single so the gallery and preview view models coordinate through one handler.
        single<PreviewHandler>(
            createdAtStart = false,
        ) {
            PreviewHandler()
        }

        viewModel<GalleryPagerViewModel> {
            GalleryPagerViewModel(
                galleryMediaLoader = get<GalleryMediaLoader>(),
                previewHandler = get(),
                mediaValidationWrapper = get(),
                featureDurationConfigProvider = get(),
                autoCutConfigured = get(qualifier = named("autoCutConfigured")),
            )
        }

        viewModel<GalleryViewModel> {
            GalleryViewModel(
                context = androidContext(),
                galleryMediaLoader = get<GalleryMediaLoader>(),
                simpleMediaDataProvider = get(),
                galleryDispatcher = Dispatchers.Default,
                imageValidator = get(qualifier = named("imageDataValidator")),
                videoValidator = get(qualifier = named("videoDataValidator")),
                vibrationManager = get(),
                previewHandler = get()
            )
        }

        factory<ContentFeatureProvider<List<Uri>, Fragment>>(
            qualifier = named("mediaDataProvider")
        ) { (enablePlayer: Boolean?) ->
            GalleryMediaContentProvider(external = enablePlayer ?: true)
        }

        factory<ContentFeatureProvider<List<Uri>, FragmentActivity>>(
            qualifier = named("openFromGalleryMediaDataProvider")
        ) {
            OpenFromGalleryMediaContentProvider()
        }

        factory<PreviewVideoPlayer> {
            // Each request gets a fresh player bound to the graph's Context.
            ExoPreviewVideoPlayer(get<Context>())
        }

        viewModel<PreviewViewModel> {
            PreviewViewModel(
                videoPlayer = get(),
                previewHandler = get()
            )
        }
    }
}
