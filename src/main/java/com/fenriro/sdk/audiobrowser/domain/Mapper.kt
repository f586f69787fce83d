package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result

/**
 * Maps an API response to domain data, or to the error it carries.
 */
interface Mapper<I, O> {
    fun map(params: I): Result<O>
}
