/*
 * Gives any Copyable a copy() extension that returns its createCopy() result typed as T.
 */
@file:JvmName("CopyableKt")

package com.fenriro.sdk.core

fun <T, C : Copyable<out T>> C.copy(): T = createCopy()
