package com.fenriro.sdk.veui.ui

/**
 * Hands out ids, a new one on each call.
 */
interface IdProvider {
    fun provideId(): Long
}
