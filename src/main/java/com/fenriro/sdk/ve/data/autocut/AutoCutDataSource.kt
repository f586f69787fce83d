/*
 * Downloads auto-cut audio resources through AutoCutApi and stores them under the app's files
 * directory. A zipped data bundle is saved to a temporary zip in the autocut folder, unpacked, and
 * the folder path returned. Tracks are streamed to randomly named mp3 files in the tracks
 * subfolder while a Flow reports Started, Progress, Success or Error. Track metadata for a list of
 * ids is fetched as JSON and mapped to AutoCutTrack objects, whether the body is an object with a
 * "result" array or a bare array.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import com.fenriro.sdk.core.ext.unpackZip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.UUID

class AutoCutDataSource(
    context: Context,
    private val api: AutoCutApi,
    private val config: AutoCutConfig
) {
    private val audioDataPath = "${context.filesDir}/autocut"
    /**
     * Tracks live inside the data folder, so both paths share the filesDir root.
     */
    private val audioTracksPath = "$audioDataPath/tracks"

    private suspend fun downloadAudioData(): String {
        // The request and unzip run on the IO dispatcher; the path is returned only after
        // unpacking finishes, and any failure propagates to the caller.
        withContext(Dispatchers.IO) {
            val responseBody = api.getData(config.audioDataUrl)
            unzipAndSaveData(responseBody)
        }

        return audioDataPath
    }

    private fun downloadTrack(trackId: String, url: String): Flow<DownloadState> = flow {
        // Started and a 0% Progress are emitted before the request, so a collector sees 0% even
        // when the request then fails; such failures become an Error state instead of being
        // thrown.
        emit(DownloadState.Started)
        try {
            emit(DownloadState.Progress(trackId, 0))
            val responseBody = api.getData(url)
            val dir = File(audioTracksPath)
            if (!dir.exists())
                dir.mkdirs()

            // A fresh UUID name means each call writes a new file, so repeated downloads of one
            // track never overwrite each other.
            val file = File("$audioTracksPath/${UUID.randomUUID()}.mp3")
            emitAll(saveToFileWithProgress(responseBody, trackId, file))
        } catch (exception: Exception) {
            emit(DownloadState.Error(exception.message))
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun saveToFile(inputStream: InputStream, targetFile: File) {
        withContext(Dispatchers.IO) {
            inputStream.use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    private suspend fun saveToFileWithProgress(responseBody: ResponseBody, trackId: String, targetFile: File): Flow<DownloadState> = flow {
        val totalBytes = responseBody.contentLength()
        var bytesCopied = 0L

        // 192 KiB read buffer
        val buffer = ByteArray(196608)
        responseBody.use {
            val input = responseBody.byteStream()
            // The next chunk is read before progress is emitted, so the end-of-stream read that
            // returns -1 still triggers one last emit at the final percentage.
            var bytes = input.read(buffer)

            targetFile.outputStream().use { output ->
                while (bytes >= 0) {
                    output.write(buffer, 0, bytes)

                    bytesCopied += bytes
                    bytes = input.read(buffer)

                    // With contentLength 1000 and 500 bytes copied this gives 50; an unknown
                    // length (-1) keeps it at 0, and distinctUntilChanged collapses repeated equal
                    // states into one emission.
                    val percentage = if (totalBytes > 0) (bytesCopied * 100 / totalBytes).toInt() else 0
                    emit(DownloadState.Progress(trackId, percentage))
                }
            }
        }

        emit(DownloadState.Success(trackId, targetFile))
    }.flowOn(Dispatchers.IO).catch { error ->
        emit(DownloadState.Error(error.message))
    }.distinctUntilChanged()

    private suspend fun unzipAndSaveData(responseBody: ResponseBody) {
        val audioDataFile = File(audioDataPath)
        audioDataFile.setLastModified(System.currentTimeMillis())

        if (!audioDataFile.exists())
            audioDataFile.mkdirs()

        // The temporary zip is deleted whether saving fails, unpacking fails or both succeed;
        // errors are rethrown after cleanup.
        val tempZipFile = File("$audioDataPath/temp.zip")
        try
        {
            val inputStream = responseBody.byteStream()
            saveToFile(inputStream, tempZipFile)
        }
        catch (error: Throwable)
        {
            tempZipFile.delete()
            throw error
        }

        try
        {
            tempZipFile.unpackZip()
        }
        catch (error: Throwable)
        {
            tempZipFile.delete()
            throw error
        }

        tempZipFile.delete()
    }

    private fun deserializeTrackInfo(jsonObject: JSONObject): AutoCutTrack {
        // Missing keys yield empty strings and a duration of 0 rather than exceptions.
        val trackId = jsonObject.optString(KEY_EXTERNAL_ID)
        val title = jsonObject.optString(KEY_TITLE)
        val url = jsonObject.optString(KEY_URL)
        val subtitle = jsonObject.optString(KEY_SUBTITLE)
        val artist = jsonObject.optString(KEY_ARTIST)
        val imageUrl = jsonObject.optString(KEY_IMAGE_URL)
        val duration = jsonObject.optLong(KEY_DURATION)

        return AutoCutTrack(trackId, title, subtitle, artist, url, imageUrl, duration, false)
    }

    private fun deserializeTracksInfo(jsonArray: JSONArray): List<AutoCutTrack> {
        return (0 until jsonArray.length()).map { position ->
            val item = jsonArray.getJSONObject(position)
            deserializeTrackInfo(item)
        }
    }

    suspend fun getAudioDataPath(): String = downloadAudioData()

    fun getAudioTrack(trackId: String, url: String) = downloadTrack(trackId, url)

    suspend fun getTracksFromIds(ids: List<String>): List<AutoCutTrack> {
        val stringBody = api.getTracks(config.audioTracksUrl, SelectedTracksRequestBody(ids)).string()
        // A bare array body makes the JSONObject constructor throw, and the catch then parses the
        // same text as an array; an error from that second parse propagates.
        return try {
            val resultObject = JSONObject(stringBody)
            val resultJsonArray = if (resultObject.has(KEY_RESULT)) {
                resultObject.getJSONArray(KEY_RESULT)
            } else {
                JSONArray(stringBody)
            }
            deserializeTracksInfo(resultJsonArray)
        } catch (exception: Exception) {
            deserializeTracksInfo(JSONArray(stringBody))
        }
    }

    companion object
    {
        private const val KEY_RESULT = "result"
        private const val KEY_EXTERNAL_ID = "external_id"
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_ARTIST = "artist"
        private const val KEY_IMAGE_URL = "image_url"
        private const val KEY_DURATION = "duration"
    }
}
