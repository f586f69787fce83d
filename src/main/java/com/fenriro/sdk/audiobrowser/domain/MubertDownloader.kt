package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.util.Log

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.saveToFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import java.io.File

/**
 * Saves remote tracks into the current draft's audio directory and returns a local file uri.
 */
internal class MubertDownloader(
    private val mubertApiService: MubertApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser,

    ) : SdkDownloadManager {

    /**
     * Method allows to load requested file by its uri.
     * It saves file in to the audio directory of the draft storage and returns local uri.
     *
     * Each download waits [DOWNLOADING_DELAY] ms before the request is sent.
     *
     * @param remoteUri remote uri of the file.
     * @param fileName the file name to be used during saving.
     * @return instance of [Result.Data] with local uri in case of success or instance of
     * [Result.Failure] with instance of [Exception] in case of failure.
     */
    override suspend fun download(
        remoteUri: Uri,
        fileName: String
    ): Result<Uri> {
        // The extension comes from the last path segment of the remote uri. For example,
        // ".../track.mp3" with fileName "abc" gives "abc.mp3".
        val outputExtension = remoteUri.lastPathSegment?.substringAfterLast('.')
        val trackFile = File(
            draftManager.getStorageProvider(null).audioDir, "$fileName.$outputExtension"
        )
        // Both the network request and the file write run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                delay(DOWNLOADING_DELAY)
                val result = mubertApiService
                    .mubertApi
                    .downloadFile(remoteUri.toString())
                if (trackFile.exists().not()) {
                    trackFile.createNewFile()
                }
                result.byteStream().saveToFile(trackFile.absolutePath)
                Result.Data(Uri.fromFile(trackFile))
            } catch (e: HttpException) {
                Log.e(LOG_TAG, "Error while downloading music track: ${e.message}")
                trackFile.delete()
                Result.Failure(
                    exceptionParser.parse(ApiException(e.code(), e.message()))
                )
            } catch (e: VideoEditorNetworkUnavailableException) {
                Log.e(LOG_TAG, "Error while downloading music track: ${e.message}")
                trackFile.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Error while downloading music track: ${e.message}")
                trackFile.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MubertDownloader"
        private const val DOWNLOADING_DELAY = 500L
    }
}
