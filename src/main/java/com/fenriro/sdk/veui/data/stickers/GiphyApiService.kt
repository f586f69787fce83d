/*
 * Builds the Retrofit client behind the sticker endpoints and exposes it as a lazily created
 * GiphyStickerApi. The first access to giphyStickerApi creates the Retrofit instance, which builds
 * an OkHttp client whose interceptors run in the order added: network availability, key injection,
 * then logging. Both stickerKeyProvider.stickerKey and giphyEndpoint are read only at that first
 * build, so later changes do not reach an existing instance.
 */
package com.fenriro.sdk.veui.data.stickers

import android.util.Log

import retrofit2.converter.moshi.MoshiConverterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

internal class GiphyApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val stickerKeyProvider: StickerKeyProvider
) {

    private val giphyRetrofit: Retrofit by lazy {
        provideGiphyRetrofit()
    }

    val giphyStickerApi: GiphyStickerApi by lazy {
        giphyRetrofit.create(GiphyStickerApi::class.java)
    }

    /**
     * This lazy is unsynchronized, and within this class it is reached only from the synchronized
     * giphyRetrofit initializer.
     */
    private val giphyApiKeyInterceptor: GiphyApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        GiphyApiKeyInterceptor(stickerKeyProvider.stickerKey)
    }

    private val loggInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { message ->
            // The request line carries the API key as a query parameter; keep it out of the log
            Log.d(TAG, message.replace(Regex("api_key=[^&\\s]*"), "api_key=***"))
        }.setLevel(HttpLoggingInterceptor.Level.BASIC)
    }

    private fun provideGiphyOkHttpClientBuilder(): OkHttpClient.Builder {
        // Because the logger comes after key injection, the request lines it logs already contain
        // the key.
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(giphyApiKeyInterceptor)
            .addInterceptor(loggInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideGiphyRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideGiphyOkHttpClientBuilder().build())
            .baseUrl(giphyEndpoint)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {

        private const val TAG = "Giphy"

        /**
         * The setting that points at the sticker server. Retrofit requires a base URL ending in
         * "/", and the relative paths resolve under stickers/.
         */
        @JvmField
        var giphyEndpoint = "https://api.giphy.com/v1/stickers/"

        /**
         * The same value in seconds is used for the connect, read and write timeouts.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }
}
