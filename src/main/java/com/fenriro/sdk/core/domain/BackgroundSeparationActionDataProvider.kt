/*
 * Turns a chosen gallery background into script call strings for the effect player. A picture, a
 * video or the default texture each produces a load call followed by a rotation call. Pictures and
 * videos are passed as a raw file descriptor number, so the open descriptor is kept in currentPfd
 * until the next request or release. Pictures that are not jpg, jpeg or png are converted first,
 * and the converted file is remembered so that release can delete it.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.ext.getExtensionFromMimeType
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.Video
import java.io.File

class BackgroundSeparationActionDataProvider(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataProvider(), ReleasableObject {

    companion object {
        const val EFFECT_NAME = "Background"
        private const val METHOD_ROTATE = "rotateBg"
        private const val METHOD_SET_PICTURE = "setBgTexture"
        private const val METHOD_SET_PICTURE_BY_FD = "setBgTextureByFd"
        private const val METHOD_SET_VIDEO = "setBgVideoByFd"
        private const val METHOD_PLAY_VIDEO = "playVideo"
        private const val METHOD_PAUSE_VIDEO = "pauseVideo"
        private const val METHOD_STOP_VIDEO = "stopVideo"

        private val ACCEPTED_IMAGE_FORMATS = listOf("jpg","jpeg","png")
        const val DEFAULT_BG_TEXTURE = "images/default_tex.png"
    }

    /**
     * The descriptor whose number was last sent to the player; release closes it.
     */
    private var currentPfd: ParcelFileDescriptor? = null
    /**
     * The converted copy of the last picture, deleted on release; Uri.EMPTY when there is none.
     */
    private var cachedImage: Uri = Uri.EMPTY

    /**
     * Fallback when no file can be used: the bundled texture under
     * storageEffectsDir/Background/images/default_tex.png, with no rotation.
     */
    private fun getDefaultBackgroundActionData() = listOf(
        "$METHOD_SET_PICTURE(\"${storageEffectsDir}/${EFFECT_NAME}/$DEFAULT_BG_TEXTURE\")",
        "$METHOD_ROTATE(0)"
    )

    /**
     * Releases first, so at most one descriptor is held and any earlier converted picture is
     * deleted; if opening fails, nothing stays held.
     */
    private fun getParcelFileDescriptor(uri: Uri): ParcelFileDescriptor? {
        release()
        return context.obtainReadFileDescriptor(uri)?.also { currentPfd = it }
    }

    /**
     * Reads the EXIF rotation through a short-lived descriptor that use closes; returns 0 when the
     * file cannot be opened.
     */
    private fun getPictureRotation(uri: Uri) =
        context.obtainReadFileDescriptor(uri)
            ?.use { fd -> ExifInterface(fd.fileDescriptor).rotationDegrees } ?: 0

    private fun getVideoRotation(uri: Uri) =
        FileMetadataRetriever.getForUri(context, uri)?.videoRotationDegrees ?: 0

    override fun doAction(params: ArEffectActionParams): List<String> {
        // Only background-file params produce calls; any other params yield no commands.
        if (params !is ArEffectActionParams.BackgroundFile) return emptyList()

        return when (val res = params.resource) {
            is Empty -> getDefaultBackgroundActionData()
            is Video -> {
                val uri = res.sourceUri
                // The integer descriptor number is embedded in the call text; if no descriptor
                // opens, the default texture is used instead.
                getParcelFileDescriptor(uri)?.fd?.let { fd ->
                    listOf(
                        "$METHOD_SET_VIDEO($fd)",
                        "$METHOD_ROTATE(${getVideoRotation(uri)})"
                    )
                } ?: getDefaultBackgroundActionData()
            }
            is Picture -> {

                // The content resolver's mime type decides the extension; a missing mime type is
                // passed on as an empty string.
                val mime = params.resource.sourceUri.getMimeTypeByContentResolver(context)
                val extension = mime.orEmpty().getExtensionFromMimeType()

                // A Uri.EMPTY result from the converter is treated below as no usable image, which
                // falls back to the default texture.
                val uri = if (extension !in ACCEPTED_IMAGE_FORMATS) {
                    imageConverter.convert(params.resource.sourceUri)
                }else {
                    params.resource.sourceUri
                }
                if (uri != Uri.EMPTY){
                    val rotation = getPictureRotation(uri)
                    getParcelFileDescriptor(uri)?.fd?.let { fd ->
                        if (params.resource.sourceUri != uri){
                            cachedImage = uri
                        }
                        listOf(
                            "$METHOD_SET_PICTURE_BY_FD($fd)",
                            "$METHOD_ROTATE($rotation)"
                        )
                    } ?: getDefaultBackgroundActionData()
                }else{
                    getDefaultBackgroundActionData()
                }

            }
        }
    }

    /**
     * Video backgrounds start playing when recording starts; other backgrounds need no call.
     */
    override fun doOnStartRecording(params: ArEffectActionParams) =
        if ((params as? ArEffectActionParams.BackgroundFile)?.resource is Video) {
            listOf("$METHOD_PLAY_VIDEO()")
        } else {
            emptyList()
        }

    /**
     * When recording stops, video backgrounds get the pause call.
     */
    override fun doOnStopRecording(params: ArEffectActionParams) =
        if ((params as? ArEffectActionParams.BackgroundFile)?.resource is Video) {
            listOf("$METHOD_PAUSE_VIDEO()")
        } else {
            emptyList()

        }

    /**
     * Calling this again does nothing, because both fields are reset after closing and deleting.
     */
    override fun release() {
        currentPfd?.close()
        if (cachedImage != Uri.EMPTY){
            cachedImage.path?.let { File(it).delete() }
        }
        cachedImage = Uri.EMPTY
        currentPfd = null
    }
}
