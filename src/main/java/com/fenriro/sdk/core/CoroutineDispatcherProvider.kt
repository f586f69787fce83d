package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher as k0_2
import kotlinx.coroutines.Dispatchers

/**
 * Provides current Coroutine dispatchers.
 * This object holds [DispatcherProvider] which gives the appropriate dispatcher depending on Kotlin's
 * coroutines dispatcher type to other code parts.
 *
 * You can override default provider by calling [set] method
 */
object CoroutineDispatcherProvider {

    /**
     * Change the default coroutine dispatcher provider
     */
    fun set(provider: DispatcherProvider) {
        this.provider = provider
    }

    /**
     * Volatile makes a provider passed to set() on one thread visible to readers on other threads.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultProvider()

    /**
     * Each getter reads the current provider, so reads after set() use the new one. Values already
     * obtained do not change.
     */
    val main: k0_2
        get() = provider.main
    val unconfined: k0_2
        get() = provider.unconfined
    val default: k0_2
        get() = provider.default
    val IO: k0_2
        get() = provider.io

    /**
     * Interface providing coroutine dispatchers.
     * It helps to mock coroutine dispatchers, with provider, unit tests can control which
     * thread our suspend functions run
     */
    interface DispatcherProvider {
        val main: k0_2
        val unconfined: k0_2
        val default: k0_2
        val io: k0_2
    }

    /**
     * Standard [DispatcherProvider] implementation
     */
    class DefaultProvider : DispatcherProvider {
        /**
         * Each value is read once, when this provider instance is created.
         */
        override val main = Dispatchers.Main
        override val unconfined = Dispatchers.Unconfined
        override val default = Dispatchers.Default
        override val io = Dispatchers.IO
    }
}
