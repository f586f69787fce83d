/*
 * Adds the configured key to each outgoing request's URL as an api_key query parameter, then
 * passes the rebuilt request down the OkHttp chain.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class GiphyApiKeyInterceptor(
    val apiKey: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        val urlWithApiKey = originalRequest.url.newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()
        // Only the URL changes, and headers, method and body carry over from the original request.
        val request = originalRequest.newBuilder()
            .url(urlWithApiKey)
            .build()
        return chain.proceed(request)
    }
}
