/*
 * Implements CaptionsLoader on top of CaptionsApi, reading the API, URLs and key from the shared
 * CaptionsApiService. upload sends an audio file and returns an id taken from a response header.
 * transcribe sends a location as its key query and returns the parsed captions. Both methods map
 * HTTP codes and exceptions onto result types instead of throwing, and both stop early, before any
 * request, when the API or the matching URL is missing.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import retrofit2.HttpException
import java.io.File
import java.net.ConnectException
import okhttp3.RequestBody.Companion.asRequestBody

internal class FenriroCaptionsLoader(
    private val captionsService: CaptionsApiService
) : CaptionsLoader {

    /**
     * Read once at construction; if the service has no API yet, this loader keeps null and every
     * call fails early.
     */
    private val captionsApi = captionsService.captionsApi

    override suspend fun transcribe(location: String): LoadCaptionsResult {
        // A missing API is reported here as Failure, while upload maps the same case to
        // NoSpeechRecognisedError.
        val api = captionsApi ?: run {
            Log.w("CaptionsApi", "Cannot transcribe : API is not initialized")
            return LoadCaptionsResult.Failure(IllegalStateException("Captions API is not initialized"))
        }

        val baseUrl = captionsService.transcribeUrl
        if (baseUrl.isEmpty()) {
            Log.w("CaptionsApi", "Cannot upload: Transcribe API url is not set")
            return LoadCaptionsResult.Failure(IllegalStateException("Transcribe API url is not set"))
        }
        val startTime = SystemClock.elapsedRealtime()
        val result: LoadCaptionsResult = try {
            val response = api.transcribe(
                baseUrl = baseUrl,
                location = location,
                apiKey = captionsService.apiKey,
                keepAlive = "1",
            )
            // Retrofit returns a null body for unsuccessful responses, so any code other than 204
            // or 404 without a body, or a 2xx with an empty body, becomes the "Unknown state!"
            // Failure.
            if (response.code() == 204) {
                LoadCaptionsResult.NoContent
            } else if (response.code() == 404) {
                LoadCaptionsResult.NotFound
            } else {
                response.body()?.run(LoadCaptionsResult::Success)
                    ?: LoadCaptionsResult.Failure(IllegalStateException("Unknown state!"))
            }
        } catch (e: HttpException) {
            // Same status mapping as above, applied when the call throws HttpException instead.
            when (e.code()) {
                204 -> LoadCaptionsResult.NoContent
                404 -> LoadCaptionsResult.NotFound
                else -> LoadCaptionsResult.Failure(e)
            }
        } catch (e: VideoEditorNetworkUnavailableException) {
            // The network exceptions are caught before the generic Exception clause, so they give
            // NoInternetConnection rather than Failure.
            LoadCaptionsResult.NoInternetConnection
        } catch (e: ConnectException) {
            LoadCaptionsResult.NoInternetConnection
        } catch (e: Exception) {
            LoadCaptionsResult.Failure(e)
        }
        // The result comes from the try expression, so this timing is logged for successes and
        // failures alike.
        Log.d("CaptionsApi", "Transcribe request time = ${SystemClock.elapsedRealtime() - startTime} ms")
        return result
    }

    override suspend fun upload(
        audioSource: File,
        language: CaptionsLanguage,
        key: String,
    ): CaptionsUploadResult {
        val api = captionsApi ?: run {
            Log.w("CaptionsApi", "Cannot upload : API is not initialized")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }

        val baseUrl = captionsService.uploadUrl
        if (baseUrl.isEmpty()) {
            Log.w("CaptionsApi", "Cannot upload: Upload API url is not set")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }

        Log.d("CaptionsApi", "Upload to = $baseUrl, source = $audioSource, key = $key")
        return try {
            // The file name is appended as a path segment, so base "uploads" with file "clip.mp4"
            // gives "uploads/clip.mp4".
            val uploadUrl = "$baseUrl/${audioSource.name}"
            val response = api.upload(
                baseUrl = uploadUrl,
                languageCode = language.code,
                apiKey = captionsService.apiKey,
                body = audioSource.asRequestBody(),
            )
            // Success needs both a 2xx code and the id header; a 2xx without the header counts as
            // NoSpeechRecognisedError.
            val location = response.headers()[HEADER_LOCATION]
            if (response.isSuccessful && location != null) {
                CaptionsUploadResult.Success(location)
            } else {
                Log.d("CaptionsApi", "Uploading failed = ${response.code()}")
                CaptionsUploadResult.NoSpeechRecognisedError
            }
        } catch (e: VideoEditorNetworkUnavailableException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            CaptionsUploadResult.InternetConnectionError
        } catch (e: ConnectException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            CaptionsUploadResult.InternetConnectionError
        } catch (e: Throwable) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            CaptionsUploadResult.NoSpeechRecognisedError
        }
    }

    private companion object {

        @Deprecated("")
        const val HEADER_LOCATION = "x-transcribe-id"
    }
}
