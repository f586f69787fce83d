package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState
import ly.img.android.pesdk.utils.ReplaceRunnable

/**
 * Holds what was learned about the source in LoadSettings.source and dispatches the events that
 * report it.
 */
open class LoadState : BrivatixState() {
    /**
     * The [ImageSource] of the loaded image.
     *
     * @see loadSourceInfo
     */
    var imageSource: ImageSource? = null
        get() = field.takeIf { product == BRIVATIXProduct.PESDK }


    /**
     * The [VideoSource] of the loaded video.
     * @see loadSourceInfo
     */
    var videoSource: VideoSource? = null
        get() = field.takeIf { product == BRIVATIXProduct.VESDK }

    private val loadSettings: LoadSettings by lazy {
        getStateModel(LoadSettings::class.java)
    }

    var sourceType: SourceType = SourceType.UNKNOWN

    private var isSourceInfoLoading = false

    private fun notifyIfSourceIsBrokenOrUnsupported() {
        if (sourceType == SourceType.BROKEN) {
            dispatchEvent(Event.SOURCE_IS_BROKEN)
        }
        if (isSourceTypeUnsupported)
            dispatchEvent(Event.SOURCE_IS_UNSUPPORTED)
    }

    /**
     * Only one of imageSource and videoSource can be non-null, because their getters are gated by
     * product. With no source, or a video without format info, the size is ImageSize.ZERO.
     */
    val sourceSize: ImageSize
        @WorkerThread get() =

            imageSource?.size ?: videoSource?.fetchFormatInfo()?.rotatedSize ?: ImageSize.ZERO

    open val isSourceBroken
        get() = sourceType == SourceType.BROKEN
    open val isSourceInfoReady
        get() = sourceType != SourceType.UNKNOWN
    /**
     * Example: under PESDK a VIDEO source is unsupported. BROKEN also counts as unsupported for
     * either product, so a broken source raises both SOURCE_IS_BROKEN and SOURCE_IS_UNSUPPORTED.
     */
    val isSourceTypeUnsupported: Boolean
        get() {
            val pesdkUnsupported = product == BRIVATIXProduct.PESDK && sourceType != SourceType.IMAGE
            val vesdkUnsupported = product == BRIVATIXProduct.VESDK && sourceType != SourceType.VIDEO
            return pesdkUnsupported || vesdkUnsupported
        }

    @AnyThread
    @OnEvent("EditorShowState.IS_READY", LoadSettings.Event.SOURCE)
    open fun loadSourceInfo(editorShowState: EditorShowState) {
        // Loads only once the editor is ready. The flag stops a second load from starting while
        // one is still running.
        if (editorShowState.isReady && !isSourceInfoLoading) {
            isSourceInfoLoading = true
            ReplaceRunnable("ImageSourcePathLoad") { loadSourceInfo() }.invoke()
        }
    }

    fun notifySourcePreloaded() {
        dispatchEvent(Event.SOURCE_PRELOADED)
    }

    fun notifyVideoDecodingIsUnsupported() {
        dispatchEvent(Event.SOURCE_IS_BROKEN)
    }

    /**
     * Load the [imageSource] object from the path given by the [LoadSettings.source].
     * This methode is going to be called on a Background Thread.
     */
    @WorkerThread
    open fun loadSourceInfo() {
        val imageAssetPath = loadSettings.source
        val newImageSource = if (imageAssetPath != null) {
            ImageSource.create(
                imageAssetPath
            )
        } else {
            // A null source is marked BROKEN and returns before any event is dispatched.
            sourceType = SourceType.BROKEN
            isSourceInfoLoading = false
            return
        }
        if (newImageSource.isSupportedImage) {
            imageSource = newImageSource
            sourceType = SourceType.IMAGE
        } else {
            imageSource = null
            sourceType = SourceType.UNKNOWN
        }

        // Under VESDK the imageSource getter always yields null, so a video is always probed, even
        // when the image check succeeded.
        if (imageSource == null) {
            val videoSource = VideoSource.create(
                imageAssetPath
            )
            if (videoSource.fetchFormatInfo() != null) {
                this.videoSource = videoSource
                sourceType = SourceType.VIDEO
            }
            this.videoSource = videoSource
        }
        isSourceInfoLoading = false

        // Whatever was neither image nor video ends as BROKEN, so isSourceInfoReady is true by the
        // time IS_READY fires.
        if (sourceType == SourceType.UNKNOWN) {
            sourceType = SourceType.BROKEN
        }
        // IS_READY is dispatched before the broken and unsupported notifications.
        dispatchEvent(Event.IS_READY)
        notifyIfSourceIsBrokenOrUnsupported()
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "LoadState";

        const val SOURCE_INFO = "$CLASS.SOURCE_INFO"

        /**
         * This event will be dispatched if the metadata of the given source are ready.
         * That means you can call [getSourceSize].
         *
         * @see [SOURCE_INFO]
         */
        const val IS_READY = "$CLASS.IS_READY"

        /**
         * This event will be dispatched if the given source not existing or broken.
         * That means you can call [isSourceBroken] to return if the source is broken.
         *
         * @see [IS_READY]
         */
        const val SOURCE_IS_BROKEN = "$CLASS.SOURCE_IS_BROKEN"

        /**
         * This event will be dispatched if the given source is unsupported.
         * That means the choice product do not support the given source type.
         *
         * @see [SOURCE_IS_BROKEN]
         */
        const val SOURCE_IS_UNSUPPORTED = "$CLASS.SOURCE_IS_UNSUPPORTED"

        /**
         * Dispatched by [notifySourcePreloaded].
         */
        const val SOURCE_PRELOADED = "$CLASS.SOURCE_PRELOADED"
    }

    enum class SourceType {
        UNKNOWN,
        BROKEN,
        IMAGE,
        VIDEO,
        MOTION_PHOTO,
        ;

        companion object {
            /** The type of the source at the uri: IMAGE, VIDEO, or BROKEN if it is neither. */
            @JvmStatic
            fun detectTypeSafe(uri: Uri?): SourceType = try {
                when {
                    uri == null -> BROKEN
                    ImageSource.create(uri).isSupportedImage -> IMAGE
                    VideoSource.create(uri).fetchFormatInfo() != null -> VIDEO
                    else -> BROKEN
                }
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
