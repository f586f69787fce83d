/*
 * Builds the Retrofit-backed MusicLibraryApi on first access of musicLibraryApi. That access
 * creates the Retrofit instance, which builds the OkHttp client. The client runs the injected
 * network availability interceptor, then body-level logging, then the auth header as a network
 * interceptor.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import android.util.Log
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Create music library API service instance.
 */
class MusicLibraryApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    val musicLibraryConfig: MusicLibraryConfig
) {
    companion object {
        const val TAG = "MusicLibraryApi"
        /**
         * Seconds, applied alike to connect, read and write timeouts.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }

    /**
     * lazy(NONE) has no locking, so first access from several threads at once may build more than
     * one instance.
     */
    private val logInterceptor by lazy(NONE) {
        HttpLoggingInterceptor { Log.d(TAG, it) }.apply {
            // BODY level writes full request and response bodies to Logcat.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    val musicLibraryApi: MusicLibraryApi by lazy(NONE) {
        musicLibraryRetrofit.create(MusicLibraryApi::class.java)
    }

    private val musicLibraryRetrofit by lazy(NONE) { provideMusicLibraryRetrofit() }

    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        // run returns its last expression; writeTimeout returns the builder, so the configured
        // builder is returned.
        return OkHttpClient().newBuilder().run {
            // Application interceptors run in the order added. The header interceptor is a network
            // interceptor, so the logged request does not include the auth header.
            addInterceptor(networkAvailabilityInterceptor)
                .addInterceptor(logInterceptor)
                .addNetworkInterceptor(AddHeaderInterceptor(musicLibraryConfig))

            connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        }
    }

    private fun provideMusicLibraryRetrofit(): Retrofit {
        // Retrofit.Builder needs a base URL; every API method passes an absolute URL through @Url,
        // which takes precedence over it.
        return Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
