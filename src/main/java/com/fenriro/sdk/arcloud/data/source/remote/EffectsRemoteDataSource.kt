/*
 * Downloads AR effect archives and the effect catalogue through the remote API, storing files in
 * directories supplied by the resource manager. getEffectData checks free disk space against the
 * body size, saves the zip, unpacks it and then deletes the archive. getEffectsList fetches the
 * catalogue from a lazily resolved URL and maps each entry. Both public calls run on the IO
 * dispatcher and return exceptions as EffectsLoadingResult.Error instead of throwing them.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import android.os.StatFs
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.model.mapToArEffect
import com.fenriro.sdk.arcloud.ext.nameWithoutExtension
import com.fenriro.sdk.arcloud.ext.unpackZip
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException

internal class EffectsRemoteDataSource(
    private val effectsApi: EffectsApi,
    private val arEffectsCloudUrl: Lazy<String>,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    companion object {
        private const val ZIP_EXTENSION = ".zip"
        private const val PNG_EXTENSION = ".png"
        /**
         * Scales the reported body size for the free-space check: a 10 MB download needs more than
         * 30 MB available before anything is written.
         */
        private const val EFFECTS_LENGTH_MULTIPLIER = 3
    }

    /**
     * Both streams are closed by use even if copying fails, and an existing target file is
     * overwritten.
     */
    private suspend fun saveToFile(inputStream: InputStream, targetFile: File) {
        withContext(ioDispatcher) {
            inputStream.use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        }
    }

    private suspend fun writeEffectToMemory(
        body: ResponseBody,
        name: String
    ): EffectsLoadingResult<String> =
        withContext(ioDispatcher) {
            val fileOfZipEffect =
                File("${arEffectsResourceManager.storageEffectsDir}/${name}$ZIP_EXTENSION")
            // The success value is whatever unpackZip returns, converted with toString.
            return@withContext try {
                saveToFile(body.byteStream(), fileOfZipEffect)
                val result = unpackZip(fileOfZipEffect)
                EffectsLoadingResult.Success(result.toString())
            } catch (e: Exception) {
                Log.w("EffectsRemoteDataSource", e)
                EffectsLoadingResult.Error(exception = e)
            } finally {
                // Runs on success and on failure, so the downloaded zip never stays in the effects
                // directory after this call.
                fileOfZipEffect.delete()
            }
        }

    private suspend fun writePreviewToMemory(body: ResponseBody, name: String) =
        withContext(ioDispatcher) {
            try {
                val result =
                    File("${arEffectsResourceManager.storagePreviewsDir}/${name}$PNG_EXTENSION")
                saveToFile(body.byteStream(), result)
                result
            } catch (e: IOException) {
                Log.w("EffectsRemoteDataSource", e)
                null
            }
        }

    suspend fun getEffectData(url: String): EffectsLoadingResult<String> = withContext(ioDispatcher) {
        return@withContext try {
            // use closes the response body once writing finishes or an exception escapes.
            effectsApi.getEffectData(url).use { body ->
                val arEffectsDir = arEffectsResourceManager.storageEffectsDir
                val availableDiskSpace = StatFs(arEffectsDir.path).availableBytes
                // OkHttp reports an unknown length as -1, so the product is negative and the check
                // passes without blocking the download.
                if (body.contentLength() * EFFECTS_LENGTH_MULTIPLIER > availableDiskSpace) {
                    throw NotEnoughDiskSpaceException()
                }
                writeEffectToMemory(body, url.nameWithoutExtension)
            }
        } catch (e: HttpException) {
            Log.w("EffectsRemoteDataSource", e)
            // For example, 404 becomes MaskNotFoundException(404), 503 becomes
            // EffectsServerException(503), and 418 is passed on unchanged as the HttpException.
            val error = when (e.code()) {
                in 400..415 -> MaskNotFoundException(e.code())
                in 500..505 -> EffectsServerException(e.code())
                else -> e
            }
            EffectsLoadingResult.Error(exception = error)
        } catch (e: Exception) {
            Log.w("EffectsRemoteDataSource", e)
            EffectsLoadingResult.Error(exception = e)
        }
    }

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        return@withContext try {
            // The lazy URL is resolved on the first call, and a failure while mapping any single
            // entry turns the whole list into an Error.
            val result = effectsApi.getEffects(arEffectsCloudUrl.value).effects
                .map { it.mapToArEffect() }
            EffectsLoadingResult.Success(data = result)
        } catch (e: Exception) {
            Log.w("EffectsRemoteDataSource", e)
            EffectsLoadingResult.Error(exception = e)
        }
    }
}
