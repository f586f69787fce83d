/*
 * Adds a check that is true only for VALID_FILE results.
 */
@file:JvmName("MediaValidationResultTypeKt")

package com.fenriro.sdk.core.data

fun MediaValidationResultType.isValidFile(): Boolean = this == MediaValidationResultType.VALID_FILE
