package com.fenriro.sdk.arcloud.data.source.remote

/**
 * The exception requests fail with when there is no network.
 */
interface NetworkExceptionProvider {
    fun provideException(): Exception

    fun throwException(): Nothing = throw provideException()
}
