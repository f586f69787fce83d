package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.constant.VideoExportFormat
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/**
 * VideoEditor save settings supports additional settings for: Exported video size and quality
 */
open class VideoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    /**
     * TAKE_SOURCE_SIZE (ImageSize.ZERO), TAKE_SOURCE_FPS (-1) and TAKE_SOURCE_BIT_RATE (-1) are
     * marker values. They are also the defaults of exportSize, exportFrameRate and bitRate, so an
     * untouched setting means "derive from the source".
     */
    companion object {
        /**
         * The default I-Frame Interval means an IFrame every 2. Second
         */
        const val DEFAULT_I_FRAME_INTERVAL = 2

        /**
         * You can set the [VideoEditorSaveSettings.setExportSize] to this value.
         * When doing so, the source video size is used as final video size.
         */
        @JvmField
        val TAKE_SOURCE_SIZE: ImageSize = ImageSize.ZERO

        /**
         * Default value of [VideoEditorSaveSettings.exportFrameRate].
         * When doing so, the source framerate is used as final frame rate.
         */
        const val TAKE_SOURCE_FPS = -1

        /**
         * You can set the [VideoEditorSaveSettings.setBitRate] to this value.
         * When doing so, the bit rate is calculated by the image size and frame rate.
         */
        const val TAKE_SOURCE_BIT_RATE = -1

        /**
         * Android needs this static CREATOR to rebuild VideoEditorSaveSettings from a Parcel.
         * createFromParcel hands the parcel to the constructor, which passes it to SaveSettings to
         * restore the stored values. newArray only allocates a null-filled array of the requested
         * size.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)
            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * This is the bit rate that will set in the final encoder. Set this to a value greater 0 to use
     * a custom bitrate otherwise use the auto bit rate.
     *
     * Use the bitRate to adjust the quality. A higher values means more quality but bigger file size.
     *
     * @see VideoEditorSaveSettings.getExportSize
     * @see VideoEditorSaveSettings.getExportFrameRate
     *
     */
    var bitRate: Int by BrivatixSettings.ValueImp(
            TAKE_SOURCE_BIT_RATE, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * This BitsPerPixel is used to calculate the Bitrate. BPP help keep the quality stable through a range of video sizes.
     *
     * Use the bitsPerPixel to adjust the quality. A higher values means more quality but bigger file size.
     *
     * @see setBitRate
     * @see VideoEditorSaveSettings.getExportSize
     * @see VideoEditorSaveSettings.getExportFrameRate
     *
     */
    var bitsPerPixel: Float? by BrivatixSettings.ValueImp<Float?>(
            null, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Defines the [ImageSize] of the exported video.
     * If you set this to TakeSourceSize the size of the source video will be used, otherwise a smaller or same sized video will be created.
     */
    var exportSize: ImageSize by BrivatixSettings.ValueImp(
            TAKE_SOURCE_SIZE, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Defines the maximum [ImageSize] of the exported video.
     *
     * The default value is 3840x2160 Px².
     */
    var exportSizeLimit: ImageSize by BrivatixSettings.ValueImp(
            ImageSize(3840, 2160), ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )


    /**
     * The video encoding can be set by this.
     *
     * @see VideoExportFormat
     * @see SaveSettings.exportFormat
     */
    fun setVideoExportFormat(exportFormat: VideoExportFormat) {
        // Only the format value carried by the VideoExportFormat is stored, in the inherited
        // SaveSettings.exportFormat. Reading exportFormat afterwards returns that value, not the
        // VideoExportFormat passed in. Each call replaces the previous format.
        this.exportFormat = exportFormat.exportFormat
    }

    /**
     * Defines how often a I-Frame will appear inside the video.
     * A low number can lead in a larger video file size. As more information will save than for frame depending information.
     * A higher number can lead in a worse quality depending on the motion inside the video.
     * Default value is set to DEFAULT_I_FRAME_INTERVAL (2000ms)
     */
    var iFrameIntervalInSeconds: Int by BrivatixSettings.ValueImp(
            DEFAULT_I_FRAME_INTERVAL, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * If you enable this, the export step will run much faster, specially in trim mode.
     * But please be aware that the video lengths won't be the same as your trim settings as a side effect oof the performance optimization.
     * The length difference depends on your media files.
     */
    var allowFastTrim: Boolean by BrivatixSettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Disable this flag if your video orientation is broken after exporting.
     */
    var allowOrientationMatrixMetadata: Boolean by BrivatixSettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Defines the frame rate of the exported video.
     * If you set this to TakeSourceFrameRate the frame rate of the source video will be used.
     */
    var exportFrameRate: Int by BrivatixSettings.ValueImp(
            TAKE_SOURCE_FPS, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
            null, null, null, null, null
    )
}
