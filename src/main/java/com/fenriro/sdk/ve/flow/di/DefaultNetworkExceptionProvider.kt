package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import java.io.IOException

/**
 * Requests made without a network fail with an IOException, which OkHttp reports as a failed
 * call.
 */
internal class DefaultNetworkExceptionProvider : NetworkExceptionProvider {
    override fun provideException(): Exception = IOException("No network connection")
}
