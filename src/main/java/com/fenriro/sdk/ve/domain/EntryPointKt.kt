/*
 * Extension check that is true only for the DRAFTS entry point.
 */
@file:JvmName("EntryPointKt")

package com.fenriro.sdk.ve.domain

fun EntryPoint.isDrafts(): Boolean =
    when (this) {
        EntryPoint.DRAFTS -> true
        else -> false
    }
