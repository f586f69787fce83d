/*
 * Creates AutoCutApi lazily on first access: an OkHttp client gets the availability interceptor,
 * optional body logging and timeouts in seconds, then Retrofit adds Moshi conversion.
 */
package com.fenriro.sdk.ve.data.autocut

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit implementation to get track data and track list from remote source
 */
class AutoCutApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT,
) {
    companion object {
        /**
         * Used for the connect, read and write timeouts when none are given; the builder reads
         * them as seconds.
         */
        private const val DEFAULT_TIMEOUT: Long = 60L
    }

    val autoCutApi: AutoCutApi by lazy { getRetrofit().create(AutoCutApi::class.java) }

    private val loggingInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    }

    private fun getOkHttpClient(): OkHttpClient.Builder =
        OkHttpClient().newBuilder().addInterceptor(networkAvailabilityInterceptor).apply {
            connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            if (isLoggingEnabled) {
                // Added after the availability interceptor, so OkHttp runs it second in the
                // application-interceptor chain.
                addInterceptor(loggingInterceptor)
            }
        }

    private fun getRetrofit(): Retrofit = Retrofit.Builder().client(getOkHttpClient().build()).baseUrl("http://localhost/")
        .addConverterFactory(MoshiConverterFactory.create()).build()
}
