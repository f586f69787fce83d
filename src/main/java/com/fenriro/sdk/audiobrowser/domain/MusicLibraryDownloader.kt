/*
 * Downloads a music library track into the draft storage's audio directory and returns the local
 * file uri as a result. The request, file writing and error handling run on the IO dispatcher. An
 * HTTP error goes through the exception parser, a network-unavailable error becomes
 * ConnectionError, and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.util.Log

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryApiService
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.saveToFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import java.io.File

internal class MusicLibraryDownloader(
    private val musicLibraryApiService: MusicLibraryApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser,
) : SdkDownloadManager {
    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The name always gets an .mp3 extension, whatever the remote uri ends with; for example,
        // fileName "intro" is saved as intro.mp3 in audioDir.
        val trackFile = File(
            draftManager.getStorageProvider(null).audioDir, "$fileName.mp3"
        )
        return withContext(Dispatchers.IO) {
            try {
                val result = musicLibraryApiService
                    .musicLibraryApi
                    .downloadFile(remoteUri.toString())
                // The file is created only if absent, so a same-named file already present is
                // reused as the target.
                if (trackFile.exists().not()) {
                    trackFile.createNewFile()
                }
                result.byteStream().saveToFile(trackFile.absolutePath)
                Result.Data(Uri.fromFile(trackFile))
            } catch (e: HttpException) {
                Log.e(LOG_TAG, "Error while downloading track: ${e.message}")
                // Every failure branch deletes the target file, including one that existed before
                // the call, so no partial download is left behind.
                trackFile.delete()
                Result.Failure(
                    exceptionParser.parse(ApiException(e.code(), e.message()))
                )
            } catch (e: VideoEditorNetworkUnavailableException) {
                Log.e(LOG_TAG, "Error while downloading track: ${e.message}")
                trackFile.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                // Catches whatever the two branches above did not. It must stay last, since Kotlin
                // runs the first catch whose type matches.
                Log.e(LOG_TAG, "Error while downloading track: ${e.message}")
                trackFile.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MusicLibraryDownloader"
    }
}
