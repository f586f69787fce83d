/*
 * Builds, on first use, a Retrofit client for baseUrl whose OkHttp stack checks network
 * availability, logs full bodies and adds the auth header, and exposes the SoundstripeApi made
 * from it. Nothing is created until soundstripeApi is first read.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class SoundstripeApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL,
) {

    /**
     * LazyThreadSafetyMode.NONE does no locking, so two threads reading this first may each build
     * a client.
     */
    val soundstripeApi: SoundstripeApi by lazy(LazyThreadSafetyMode.NONE) {
        soundstripe.create(SoundstripeApi::class.java)
    }

    private val soundstripe: Retrofit by lazy(LazyThreadSafetyMode.NONE) {
        provideSoundstripeRetrofit()
    }

    private val logInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { message -> Log.d("MusicLibraryApi", message) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * Application interceptors run in the order added and before network interceptors, so the
     * logged request does not yet carry the auth header.
     */
    private fun provideMusicLibraryOkHttpClientBuilder() = OkHttpClient()
        .newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .addInterceptor(logInterceptor)
        .addNetworkInterceptor(AddHeaderInterceptor())
        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    private fun provideSoundstripeRetrofit() = Retrofit.Builder()
        .client(provideMusicLibraryOkHttpClientBuilder().build())
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    companion object {
        const val AUTH_HEADER_NAME = "x-authorization"
        const val BASE_URL = "https://music-proxy.example"
        const val TAG = "SoundstripeApi"

        // Seconds, applied to the connect, read and write timeouts.
        private const val DEFAULT_TIMEOUT = 60L
    }
}
