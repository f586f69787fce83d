/*
 * Wraps the result of loading effects as either a typed success value or a caught exception, so
 * callers can branch with an exhaustive when.
 */
package com.fenriro.sdk.arcloud.data.source.model

sealed class EffectsLoadingResult<out R> {
    data class Success<out T>(val data: T) : EffectsLoadingResult<T>()
    data class Error(val exception: Exception) : EffectsLoadingResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
