/*
 * Lets Java callers test whether a connection state equals CONNECTED.
 */
@file:JvmName("ConnectionManagerKt")

package com.fenriro.sdk.core.data

fun ConnectionState.isConnected() = this == ConnectionState.CONNECTED
