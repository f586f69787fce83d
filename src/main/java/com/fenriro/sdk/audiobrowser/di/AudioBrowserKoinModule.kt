/*
 * Builds the Koin module for the audio browser: view models for the main browser, a music library,
 * a second catalogue and a track cutter, plus the loaders, API services, mappers, downloaders and
 * config objects they are built from. The main browser receives two TrackLoader singletons of the
 * same type told apart by qualifier strings, one built on MubertApiService and one on the device
 * draft manager. The Mubert loader turns each response type into domain objects through its own
 * named Mapper. Dependencies such as the audio player, draft manager, duration formatter and
 * network interceptor are looked up here but declared elsewhere, so Koin fails at resolution time
 * unless a loaded module declares them.
 */
package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider
import com.fenriro.sdk.audiobrowser.data.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.MubertDownloader
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryDownloader
import com.fenriro.sdk.audiobrowser.domain.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackStatusResultMapper
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryApiService
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripeTrackLoader.SoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserViewModel
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeViewModel
import com.fenriro.sdk.core.collection.GenericTree
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each instance builds its own module value, which the host passes to Koin when starting or
 * loading modules.
 */
class AudioBrowserKoinModule {

    val module = module {
        // A viewModel definition yields a new instance per ViewModel owner, so the config is read
        // from the provider once, when that view model is created; later changes to the provider
        // reach only view models created afterwards.
        viewModel {
            AudioBrowserViewModel(
                remoteTrackLoader = get(named("remoteTrackLoader")),
                localTrackLoader = get(named("localTrackLoader")),
                audioPlayer = get(),
                durationFormatter = get(named("audioDurationFormatter")),
                sdkDownloadManager = get(),
                trackDataValidator = get(),
                audioTrackHolder = get(),
                audioBrowserConfig = get<AudioBrowserConfigProvider>().config,
                connectionManager = get()
            )
        }
        // Only AudioBrowserViewModel resolves this binding; the other view models construct their
        // own downloader inline.
        single<SdkDownloadManager> {
            MubertDownloader(
                mubertApiService = get(),
                draftManager = get(),
                exceptionParser = get()
            )
        }
        // One parser instance is shared by MubertDownloader, MubertTrackLoader and every inline
        // MusicLibraryDownloader.
        single<ApiExceptionParser> {
            MubertApiExceptionParser()
        }
        // The qualifier string must match the one used in AudioBrowserViewModel exactly, or Koin
        // cannot tell this loader from the local one.
        single<TrackLoader>(named("remoteTrackLoader")) {
            // Each mapper is fetched by the same qualifier it is declared under below, so renaming
            // a qualifier means changing both places.
            MubertTrackLoader(
                androidContext(),
                mubertApiService = get(),
                mubertApiConfig = get(),
                getPlayMusicMapper = get(named("getPlayMusic")),
                requestTrackMapper = get(named("requestTrack")),
                trackStatusMapper = get(named("trackStatus")),
                apiExceptionParser = get()
            )
        }
        single<TrackLoader>(named("localTrackLoader")) {
            DeviceTrackLoader(
                androidContext(),
                draftManager = get(),
                audioDurationExtractor = get(named("audioDurationExtractor"))
            )
        }

        // The endpoint is copied from MubertApiConfig once, when this singleton is first resolved.
        single {
            MubertApiService(
                networkAvailabilityInterceptor = get(qualifier = named("networkAvailabilityInterceptor")),
                endpoint = get<MubertApiConfig>().endpoint
            )
        }
        // The full generic type is given explicitly so the binding is registered under the Mapper
        // interface that the loader asks for, rather than under the concrete mapper class.
        single<Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>>(named("getPlayMusic")) {
            GetPlayMusicMapper(get(), get())
        }
        single<Mapper<RequestTrackResponse, List<GenerateTrackTask>>>(named("requestTrack")) {
            RequestTracksMapper(get())
        }
        single<Mapper<TrackStatusResponse, List<GenerateTrackTask>>>(named("trackStatus")) {
            TrackStatusResultMapper(get())
        }
        single<MubertApiConfig> { MubertApiConfig() }
        // The anonymous provider is a singleton with a mutable config, so a host can switch modes
        // by setting it before the browser view model is created; until then REMOTE_LOCAL applies.
        single<AudioBrowserConfigProvider> {
            object : AudioBrowserConfigProvider {
                override var config: AudioBrowserConfig = AudioBrowserConfig.REMOTE_LOCAL
            }
        }

        // This single config instance is shared by the API service, the track loader and the music
        // library view model.
        single { MusicLibraryConfig() }
        single {
            MusicLibraryApiService(
                networkAvailabilityInterceptor = get(qualifier = named("networkAvailabilityInterceptor")),
                musicLibraryConfig = get()
            )
        }
        single {
            MusicLibraryTrackLoader(
                musicLibraryApiService = get(),
                musicLibraryConfig = get()
            )
        }
        // A fresh MusicLibraryDownloader is built for every view model instance instead of being
        // resolved from Koin.
        viewModel {
            MusicLibraryViewModel(
                musicLibraryTrackLoader = get<MusicLibraryTrackLoader>(),
                durationFormatter = get(named("audioDurationFormatter")),
                audioPlayer = get(),
                musicDataExtractor = get(),
                sdkDownloadManager = MusicLibraryDownloader(
                    musicLibraryApiService = get(),
                    draftManager = get(),
                    exceptionParser = get()
                ),
                musicLibraryConfig = get<MusicLibraryConfig>(),
                trackDataValidator = get(),
                connectionManager = get()
            )
        }
        // The property is read only when this singleton is first created, so setting it after the
        // service has been resolved has no effect.
        single { SoundstripeApiService(
                networkAvailabilityInterceptor = get(qualifier = named("networkAvailabilityInterceptor")),
                baseUrl = getProperty(SOUNDSTRIPE_URL_PROPERTY, SoundstripeApiService.BASE_URL)
            ) }
        single { SoundstripeTrackLoader(soundstripeApiService = get()) }
        viewModel {
            // Like the music library view model, this builds its own downloader per instance
            // instead of using the SdkDownloadManager singleton.
            SoundstripeViewModel(
                soundstripeTrackLoader = get<SoundstripeTrackLoader>(),
                durationFormatter = get(named("audioDurationFormatter")),
                audioPlayer = get(),
                musicDataExtractor = get(),
                sdkDownloadManager = MusicLibraryDownloader(
                    musicLibraryApiService = get(),
                    draftManager = get(),
                    exceptionParser = get()
                ),
                trackDataValidator = get(),
                connectionManager = get()
            )
        }
        // The cutter only needs playback and duration formatting, so it shares the player and
        // formatter bindings with the other view models.
        viewModel {
            TrackCutViewModel(
                audioPlayer = get(),
                durationFormatter = get(named("audioDurationFormatter"))
            )
        }
    }

    companion object {
        private const val LOG_TAG = "AudioBrowserKoinModule"

        /**
         * Koin property holding the address of the second catalogue's proxy; its built-in address
         * is used when the host sets none.
         */
        const val SOUNDSTRIPE_URL_PROPERTY = "soundstripeBaseUrl"
    }
}
