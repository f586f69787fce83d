/*
 * Turns a track-status response into either a list of generation tasks or a failure.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse

class TrackStatusResultMapper(
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<TrackStatusResponse, List<GenerateTrackTask>> {

    override fun map(params: TrackStatusResponse): Result<List<GenerateTrackTask>> {
        // Data takes precedence: when a response carries both data and error, the error is
        // ignored.
        return if (params.data != null) {
            val tasks = params.data.tasks.map {
                GenerateTrackTask(
                    id = it.taskId,
                    status = GenerateStatus.getByCode(it.statusCode),
                    url = it.url
                )
            }
            Result.Data(tasks)
        } else if (params.error != null) {
            // The error's code and text are wrapped in an ApiException, and apiExceptionParser
            // decides which failure exception is reported.
            Result.Failure(
                apiExceptionParser.parse(
                    ApiException(
                        code = params.error.code,
                        text = params.error.text
                    )
                )
            )
        } else {
            // A response with neither data nor error becomes an Unknown loading failure.
            Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
