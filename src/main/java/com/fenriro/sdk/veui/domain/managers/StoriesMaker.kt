/*
 * Turns one still picture, given either as an in-memory Bitmap or as a content Uri, into a short
 * slideshow video file and wraps that file as a VideoRecordRange. Each public create method runs
 * inside a replaceable coroutine scope, names a destination file through the session helper, and
 * hands off to a private helper that picks a video size and calls SlideShowTask.makeVideo. Bitmap
 * videos take their size from the optimal slideshow size fitted to the provider's aspect ratio.
 * Uri videos take it from the image bounds after EXIF rotation, capped by that same limit.
 * Failures are logged and returned as null.
 */
package com.fenriro.sdk.veui.domain.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.isVerticalOrientation
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.slideshow.SlideShowScaleMode
import com.fenriro.sdk.ve.slideshow.SlideShowSource
import com.fenriro.sdk.ve.slideshow.SlideShowTask
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.io.File

internal class StoriesMaker(
    private val sessionHelper: EditorSessionHelper,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val context: Context
) : ImageToVideoMaker {

    companion object {
        /**
         * This speed is written into every VideoRecordRange produced here, from either source.
         */
        private val DEFAULT_VIDEO_RECORD_SPEED = Speed.X1.value
        private const val TAG = "StoriesMaker"
    }

    /**
     * This is a var because cancelCreateVideo replaces it, and each create call reads it when it
     * starts, so a call made after a cancel runs in the new scope.
     */
    private var scope = CoroutineScope(CoroutineDispatcherProvider.default)

    private suspend fun makeVideoFileFromPictureBitmap(picture: Bitmap, dest: File) =
        withContext(Dispatchers.Default) {
            val slideShowVideoSize = mediaResolutionProvider.provideOptimalSlideShowVideoSize()
            // The size comes from the optimal slideshow size fitted to the provider's aspect
            // ratio, so the bitmap's own width and height do not affect the output size.
            val videoSize = mediaSizeResolver.resolveSize(
                slideShowVideoSize,
                aspectRatioProvider.provide()
            )

            SlideShowTask.makeVideo(
                SlideShowTask.Params.create(
                    context,
                    videoSize, // video size
                    dest, // destination video file
                    listOf(
                        SlideShowSource.Picture(
                            picture, // source picture
                            editorConfig.slideShowSourceVideoDurationMs // source picture duration in Video
                        )
                    ),
                    SlideShowScaleMode.SCALE_BALANCED,
                    editorConfig.slideShowFromPhotoAnimationEnabled,
                    false// flipped slide show
                )
            )
        }

    private suspend fun makeVideoFileFromPictureUri(picture: Uri, dest: File) {

        // If no descriptor can be opened, nothing is written, and createFromUri's exists check
        // then turns this into a null result.
        context.obtainReadFileDescriptor(picture)?.use {
            val bitmapOptions = BitmapFactory.Options()
            // With bounds-only decoding, only outWidth and outHeight are filled in, and no pixel
            // memory is allocated.
            bitmapOptions.inJustDecodeBounds = true

            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, bitmapOptions)
            // Both dimensions stay -1 when the image cannot be decoded, and in that case no video
            // is made.
            if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
                // A separate descriptor is opened for the EXIF read. If it is null, angle is null
                // and the picture is treated as unrotated.
                val angle = context.obtainReadFileDescriptor(picture)?.use {
                    val exif = ExifInterface(it.fileDescriptor)
                    exif.rotationDegrees
                }

                val width: Int
                val height: Int

                // NOTE: for angles 90 and 270 width\height are swapped
                if (angle == 90 || angle == 270) {
                    // Example: a 3024x4031 bitmap with a rotation of 90 gives width
                    // toEven(4031)=4032 and height 3024.
                    width = toEven(bitmapOptions.outHeight)
                    height = toEven(bitmapOptions.outWidth)
                } else {
                    width = toEven(bitmapOptions.outWidth)
                    height = toEven(bitmapOptions.outHeight)
                }

                // The ratio uses the already swapped, even dimensions, so 4032x3024 gives about
                // 1.333.
                val pictureAspectRatio = AspectRatio(width.toDouble() / height)
                val resolutionLimit = mediaResolutionProvider.provideOptimalSlideShowVideoSize()

                // Because && binds tighter than ||, this reads (vertical && width > limit) ||
                // height > limit. With a limit size of 1920, a 4032x3024 picture is resolved down
                // because 3024 > 1920, while a 4000x1000 picture keeps its own size.
                val size = if (
                    pictureAspectRatio.isVerticalOrientation()
                    && width > resolutionLimit.size
                    || height > resolutionLimit.size
                ) {
                    mediaSizeResolver.resolveSize(resolutionLimit, pictureAspectRatio)
                } else {
                    Size(width, height)
                }

                SlideShowTask.makeVideo(
                    SlideShowTask.Params.create(
                        context,
                        size, // video size
                        dest, // destination video file
                        listOf(
                            SlideShowSource.File(
                                picture, // source picture
                                editorConfig.slideShowSourceVideoDurationMs // source picture duration in Video
                            )
                        ),
                        SlideShowScaleMode.SCALE_BALANCED,
                        editorConfig.slideShowFromGalleryAnimationEnabled,
                        false// flipped slide show
                    )
                )
            }
        }
    }

    /**
     * Return `value + 1` if provided value is odd, otherwise return `value`.
     */
    private fun toEven(value: Int): Int = if (value % 2 == 1) value + 1 else value

    /**
     * Cancels the scope's job. A fresh scope is then created, so later createFrom calls on
     * this instance run in an active context.
     */
    override fun cancelCreateVideo() {
        scope.coroutineContext.cancel()
        scope = CoroutineScope(CoroutineDispatcherProvider.default)
    }

    override suspend fun createFromBitmap(picture: Bitmap): VideoDetails? =
        withContext(scope.coroutineContext) {
            // CancellationException is a subclass of Exception, so a cancellation raised inside
            // this block is also caught and logged here.
            try {
                // Camera bitmaps go to cameraStorage under a name built from the timestamp.
                val slideShowVideo = File(
                    sessionHelper.cameraStorage,
                    sessionHelper.generateTimestampFileName()
                )
                makeVideoFileFromPictureBitmap(picture, slideShowVideo)
                // The file is returned without an existence check, unlike createFromUri, because
                // makeVideoFileFromPictureBitmap has no path that skips writing.
                slideShowVideo
            } catch (e: Exception) {
                Log.e(TAG, "createVideo", e)
                null
            }?.let {
                // This sets the range to the configured slide duration, with no audio and no
                // picture-in-picture, and marks it as CAMERA_SLIDESHOW.
                VideoRecordRange(
                    sourceUri = Uri.fromFile(File(it.absolutePath)),
                    durationMs = editorConfig.slideShowSourceVideoDurationMs,
                    speed = DEFAULT_VIDEO_RECORD_SPEED,
                    type = VideoSourceType.CAMERA_SLIDESHOW,
                    pipApplied = false,
                    containsAudio = false
                )
            }
        }

    override suspend fun createFromUri(picture: Uri): VideoDetails? =
        withContext(scope.coroutineContext) {
            try {
                // Uri pictures go to slideshowStorage under a name that generateHashcodeFileName
                // derives from the Uri.
                val slideShowVideo = File(
                    sessionHelper.slideshowStorage,
                    sessionHelper.generateHashcodeFileName(picture)
                )
                makeVideoFileFromPictureUri(picture, slideShowVideo)
                // The helper returns silently when the descriptor or the bounds are missing, so a
                // file that does not exist means no video was made and becomes null.
                slideShowVideo.takeIf { it.exists() }
            } catch (e: Exception) {
                Log.e(TAG, "createVideo", e)
                null
            }?.let {
                // This builds the same range as createFromBitmap, except that the type is
                // SLIDESHOW instead of CAMERA_SLIDESHOW.
                VideoRecordRange(
                    sourceUri = Uri.fromFile(File(it.absolutePath)),
                    durationMs = editorConfig.slideShowSourceVideoDurationMs,
                    speed = DEFAULT_VIDEO_RECORD_SPEED,
                    type = VideoSourceType.SLIDESHOW,
                    pipApplied = false,
                    containsAudio = false
                )
            }
        }
}
