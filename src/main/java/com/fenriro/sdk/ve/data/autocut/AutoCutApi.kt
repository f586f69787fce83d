package com.fenriro.sdk.ve.data.autocut

import jv.a_2
import jv.f_2
import jv.o_2
import jv.w_2
import jv.y_2

import okhttp3.ResponseBody

/**
 * REST API implementation to get track data and track list from remote sources
 */
internal interface AutoCutApi {
    /**
     * Returns the raw OkHttp ResponseBody; the caller parses it and must close it to release the
     * connection.
     */
    @f_2
    @w_2
    suspend fun getData(@y_2 url: String): ResponseBody

    @o_2
    suspend fun getTracks(
        @y_2 url: String,
        @a_2 ids: SelectedTracksRequestBody
    ): ResponseBody
}
