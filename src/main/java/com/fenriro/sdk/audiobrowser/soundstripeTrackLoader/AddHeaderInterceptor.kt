/*
 * Adds the x-authorization header, carrying FenriroLicenseManager.token, to each request passing
 * through this interceptor, then sends the altered request on with its other parts unchanged.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.fenriro.sdk.core.license.FenriroLicenseManager
import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestWithUserAgent = originalRequest.newBuilder()
            .addHeader(SoundstripeApiService.AUTH_HEADER_NAME, FenriroLicenseManager.token)
            .build()
        return chain.proceed(requestWithUserAgent)
    }
}
