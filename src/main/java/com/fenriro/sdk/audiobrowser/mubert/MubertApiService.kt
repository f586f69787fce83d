package com.fenriro.sdk.audiobrowser.mubert

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Mubert Integration Service class.
 */
internal class MubertApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val endpoint: String = MUBERT_ENDPOINT,
) {

    /**
     * Get complete and configured MubertApi.
     */
    val mubertApi: MubertApi by lazy(LazyThreadSafetyMode.NONE) {
        // The delegate of mubertRetrofit below already exists when this lambda first runs, because
        // lazy bodies run only on first access. A non-lazy value here would read it before it is
        // set.
        mubertRetrofit.create(MubertApi::class.java)
    }

    /**
     * Get already built and configured Mubert Retrofit instance.
     */
    private val mubertRetrofit: Retrofit by lazy(LazyThreadSafetyMode.NONE) {
        // Built once on first access without locking, so the first access is expected from a
        // single thread.
        provideMubertRetrofit()
    }

    /**
     * Create configured okHttp Client Builder for Mubert.
     *
     * @return OkHttpClient.Builder
     */
    private fun provideMubertOkHttpClientBuilder() = OkHttpClient().newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    /**
     * Create configured Mubert Retrofit instance.
     *
     * @return Mubert Retrofit instance.
     */
    private fun provideMubertRetrofit() = Retrofit.Builder()
        .client(
            provideMubertOkHttpClientBuilder()
                .build()
        )
        .baseUrl(endpoint)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    companion object {
        // Retrofit requires the base URL to end with "/", and relative endpoint paths resolve
        // under "v2/".
        internal const val MUBERT_ENDPOINT = "https://api-b2b.mubert.com/v2/"
        // Applied separately to connect, read and write, each 10 seconds.
        private const val DEFAULT_TIMEOUT = 10L
    }
}
