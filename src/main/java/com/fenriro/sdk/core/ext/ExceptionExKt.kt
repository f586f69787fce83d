/*
 * Treats an exception as a network-unavailable error when it is one of four connection,
 * host-lookup or TLS failure types, subclasses included.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException

import java.net.ConnectException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

fun Exception.isNetworkUnavailableError() = when (this) {
    is VideoEditorNetworkUnavailableException,
    is SSLException,
    is UnknownHostException,
    is ConnectException -> true
    else -> false
}
