/*
 * Wires the AR-effects SDK into a Koin module: a shared IO dispatcher, a network stack gated by a
 * connectivity interceptor, local and remote data sources, two repositories and their managers.
 * Koin builds each binding lazily when it is first requested, so the order of declarations does
 * not matter. Only the provider marked createdAtStart is built eagerly, which pulls in the
 * internal repository and its local dependencies as soon as Koin starts. The module needs an
 * Android context registered with Koin, because several bindings call androidContext() or
 * androidApplication().
 */
package com.fenriro.sdk.arcloud.di

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.arcloud.data.source.BackendArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.InternalArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.local.EffectsDatabase
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.remote.EffectsApiService
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.arcloud.ext.NetworkAvailabilityInterceptor
import com.fenriro.sdk.arcloud.manager.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.manager.ArEffectsPreviewManager
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

class ArCloudKoinModule {
    val module: Module = module {
        single<CoroutineDispatcher>(named("ioDispatcher")) {
            Dispatchers.IO
        }
        // Because this is a factory, each get() runs a fresh system-service lookup instead of
        // caching one instance.
        factory<ConnectivityManager> {
            androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        single<Interceptor>(named("networkAvailabilityInterceptor")) {
            NetworkAvailabilityInterceptor(get() as ConnectivityManager, get() as NetworkExceptionProvider)
        }
        // Each call returns a new IOException with no message.
        single<NetworkExceptionProvider> {
            object : NetworkExceptionProvider {
                override fun provideException(): Exception = IOException()
            }
        }
        single<EffectsApiService> {
            EffectsApiService(get(named("networkAvailabilityInterceptor")), false)
        }
        single<EffectsRemoteDataSource> {
            // The URL comes through inject(), a Lazy, so the string binding is only read when the
            // data source first uses it.
            EffectsRemoteDataSource(
                effectsApi = get<EffectsApiService>().effectsApi,
                arEffectsCloudUrl = inject(named("arEffectsCloudUrl")),
                arEffectsResourceManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        single<EffectsLocalDataSource> {
            EffectsLocalDataSource(
                effectDao = get<EffectsDatabase>().effectDao(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        // Both repositories are bound under qualifiers, so an unqualified
        // get<ArEffectsRepository>() cannot resolve either one, and callers must name the one they
        // want. The backend repository is built only when it is requested by this name.
        single<ArEffectsRepository>(named("backendArEffectsRepository")) {
            BackendArEffectsRepository(
                remoteDataSource = get(),
                localDataSource = get(),
                assetEffectsProvider = get(),
                effectsPreviewManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        single<ArEffectsRepository>(named("internalArEffectsRepository")) {
            InternalArEffectsRepository(
                localDataSource = get(),
                assetEffectsProvider = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        // Created when Koin starts, which also builds the internal repository, the local data
        // source, the database, the asset provider and the resource and assets managers.
        single(createdAtStart = true) {
            ArEffectsRepositoryProvider(
                arEffectsRepository = get<ArEffectsRepository>(named("internalArEffectsRepository")),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }

        single<String>(named("arEffectsCloudUrl")) { "" }
        single<ArEffectsResourceManager> {
            // Both the asset manager and the files directory come from the application, not from
            // an activity.
            ArEffectsResourceManager(androidApplication().assets, androidApplication().filesDir)
        }
        single<ArEffectsAssetsManager> {
            ArEffectsAssetsManager()
        }
        single<ArEffectsPreviewManager> {
            ArEffectsPreviewManager()
        }
        single<AssetEffectsProvider> {
            AssetEffectsProvider(
                context = androidApplication(),
                arEffectsResourceManager = get(),
                arEffectsAssetsManager = get(),
                ioDispatcher = get(named("ioDispatcher"))
            )
        }
        // As a single binding, one database instance is shared by every caller for the life of the
        // Koin container.
        single<EffectsDatabase> {
            EffectsDatabase.buildDatabase(
                androidApplication()
            )
        }
    }
}
