package com.fenriro.sdk.core.data

/**
 * Indicates a problem with a new editing session.
 */
class SessionInitializationException(
    msg: String,
) : Exception(msg)
