/*
 * Holds the upload URL, transcribe URL and API key for the captions backend, and lazily builds a
 * Retrofit CaptionsApi on top of OkHttp. initialize reads the three values from a Bundle and keeps
 * a URL only if it parses and isNetworkUrl accepts it; otherwise the URL is stored as null.
 * captionsApi and its Retrofit are both lazy, so initialize must run before the first access. If
 * either URL is missing at that moment, captionsApi stays null for the lifetime of the object.
 */
package com.fenriro.sdk.veui.data.captions

import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.ext.isNetworkUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

internal class CaptionsApiService(
    private val networkAvailabilityInterceptor: Interceptor
) : ExternalApiServiceInitializer {

    // raw* -> initialized from params
    private var rawUploadUrl: String? = null
    private var rawTranscribeUrl: String? = null
    private var rawApiKey: String? = null

    /**
     * These exposed values are never null: an unset or rejected value reads as an empty string.
     */
    val uploadUrl
        get() = rawUploadUrl.orEmpty()

    val transcribeUrl
        get() = rawTranscribeUrl.orEmpty()

    val apiKey
        get() = rawApiKey.orEmpty()

    val captionsApi: CaptionsApi? by lazy {
        captionsRetrofit?.create(CaptionsApi::class.java)
    }

    private val captionsRetrofit: Retrofit? by lazy {
        provideCaptionsRetrofit()
    }

    /**
     * The logger replaces the API key, both raw and Uri-encoded, with *** before each line reaches
     * Logcat. It reads rawApiKey at log time, so a key set later is still masked.
     */
    private val logInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { message ->
            val key = rawApiKey
            Log.d(TAG, if (key.isNullOrEmpty()) message else message.replace(key, "***").replace(Uri.encode(key), "***"))
        }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    override fun initialize(extras: Bundle) {
        // An absent key becomes an empty string, which the logger treats as nothing to mask.
        rawApiKey = extras.getString(ARG_API_KEY, "")
        kotlin.runCatching {
            // A parse failure and a non-network scheme both end as null, each with its own
            // warning; getOrNull turns the failure case into null.
            Uri.parse(extras.getString(ARG_CAPTIONS_UPLOAD_URL, "")).takeIf {
                it.isNetworkUrl()
            }?.toString()
        }.onFailure {
            Log.w(TAG, "Cannot find Caption Upload API Url: parsing")
        }.onSuccess {
            if (it == null) {
                Log.w(TAG, "Cannot find Caption Upload API Url: invalid scheme")
            }
        }.getOrNull().let { rawUploadUrl = it }

        kotlin.runCatching {
            Uri.parse(extras.getString(ARG_CAPTIONS_TRANSCRIBE_URL, "")).takeIf {
                it.isNetworkUrl()
            }?.toString()
        }.onFailure {
            Log.w(TAG, "Cannot find Caption Transcribe API Url: parsing")
        }.onSuccess {
            if (it == null) {
                Log.w(TAG, "Cannot find Caption Transcribe API Url: invalid scheme")
            }
        }.getOrNull().let { rawTranscribeUrl = it }

        // The key is logged only as *** or as empty, never as its value.
        Log.d(TAG, "Initialized: uploadUrl = ${rawUploadUrl}, transcribeUrl = ${rawTranscribeUrl}, apiKey = ${if (rawApiKey.isNullOrEmpty()) "" else "***"}")
    }

    private fun provideCaptionsOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideCaptionsRetrofit(): Retrofit? {
        // Both URLs must be present here, even though neither one becomes the base URL.
        if (uploadUrl.isNullOrBlank() || transcribeUrl.isNullOrBlank()) {
            Log.w(TAG, "Cannot create captions service: not initialized")
            return null
        }

        return Retrofit.Builder()
            .client(provideCaptionsOkHttpClientBuilder().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(
                MoshiConverterFactory.create()
            )
            .build()
    }

    companion object {
        const val TAG = "CaptionsApi"
        /**
         * Applied in seconds to connect, read and write, so each phase can take up to five
         * minutes.
         */
        private const val DEFAULT_TIMEOUT = 300L

        /**
         * Captions upload API Url
         */
        const val ARG_CAPTIONS_UPLOAD_URL = "ARG_CAPTIONS_UPLOAD_URL"

        /**
         * Captions transcribe API Url
         */
        const val ARG_CAPTIONS_TRANSCRIBE_URL = "ARG_CAPTIONS_TRANSCRIBE_URL"

        /**
         * Captions API key
         */
        const val ARG_API_KEY = "ARG_API_KEY"
    }
}
