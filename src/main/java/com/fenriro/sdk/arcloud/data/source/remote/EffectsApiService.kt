/*
 * Builds the Retrofit client behind EffectsApi. An OkHttp client gets the given interceptor,
 * timeouts in seconds and optional body logging. It feeds a Moshi-backed Retrofit, from which
 * effectsApi is created once, on first access.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class EffectsApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {
    /**
     * Logs full bodies; created only when isLoggingEnabled is true.
     */
    private val loggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * A getter: each read makes a new builder, with the network interceptor ahead of logging.
     */
    private val okHttpClient get() = OkHttpClient()
        .newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .apply {
            if (isLoggingEnabled) {
                addInterceptor(loggingInterceptor)
            }
        }

    private val retrofit: Retrofit
        get() = Retrofit.Builder()
            .client(okHttpClient.build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()

    val effectsApi: EffectsApi by lazy {
        retrofit.create(EffectsApi::class.java)
    }


    companion object {
        private const val DEFAULT_TIMEOUT = 30L
    }
}
