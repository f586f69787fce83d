/*
 * Adds the configured auth header to every request, rebuilding the request and passing the copy
 * down the chain.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Add required header to the network request.
 */
class AddHeaderInterceptor(private val musicLibraryConfig: MusicLibraryConfig) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder().apply {
                // addHeader appends, so an existing header with the same name is kept alongside
                // this one.
                addHeader(musicLibraryConfig.authHeaderName, musicLibraryConfig.authHeaderValue)
            }.build()
        )
}
