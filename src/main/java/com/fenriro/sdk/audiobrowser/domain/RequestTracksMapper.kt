/*
 * Turns a track request response into a result that holds generation tasks or a failure.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse

class RequestTracksMapper(
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<RequestTrackResponse, List<GenerateTrackTask>> {
    override fun map(params: RequestTrackResponse): Result<List<GenerateTrackTask>> {
        return when {
            // Data is checked first, so a response that carries both data and an error yields the
            // tasks.
            params.data != null -> {
                // Each task keeps its id and url, and its numeric status code is resolved to a
                // GenerateStatus.
                Result.Data(params.data.tasks.map { task -> GenerateTrackTask(task.taskId, GenerateStatus.getByCode(task.statusCode), task.url) })
            }
            // The error code and text are wrapped in an ApiException, and the parser picks the
            // failure; a response with neither becomes an Unknown failure.
            params.error != null -> Result.Failure(apiExceptionParser.parse(ApiException(params.error.code, params.error.text)))
            else -> Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
