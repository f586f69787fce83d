package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.roundToInt
import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.utils.BitmapFactoryUtils

/**
 * This config holds the source [android.net.Uri] and its layout information.
 */
open class EditorLoadSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Looked up on first access, so a parcel-built instance does not resolve the model while it is
     * being constructed.
     */
    private val settings: LoadSettings by lazy {
        getStateModel(LoadSettings::class.java)
    }

    private val state: LoadState by lazy {
        getStateModel(LoadState::class.java)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Always false, so this object never reports non-default values, even after a source has been
     * set.
     */
    override fun hasNonDefaults(): Boolean {
        return false
    }

    /**
     * The source [android.net.Uri] of the editor session.
     */
    var imageSource: Uri?
        get() = settings.source
        set(source) {
            // The value lives only in LoadSettings; this object keeps no copy.
            settings.source = source
        }

    /**
     * Returns a value which indicates if the dimensions of the source are known.
     *
     * @return Returns if the source has non zero dimensions.
     */
    open fun hasSize(): Boolean {
        // The size stays zero until the source dimensions are known, so zero means unknown rather
        // than empty.
        return !state.sourceSize.isZero
    }

    /**
     * Returns the source image width.
     *
     * @return the current width of the source image in pixels
     */
    val sourceWidth: Int
        get() = state.sourceSize.width

    /**
     * Returns the source image height.
     *
     * @return the current height of the source image in pixels
     */
    val sourceHeight: Int
        get() = state.sourceSize.height

    /**
     * Returns the real source image width.
     *
     * @return the real width of the source image in pixels
     */
    val realImageSourceWidth: Int
        get() = state.sourceSize.realWidth

    /**
     * Returns the real source image height.
     *
     * @return the real height of the source image in pixels
     */
    val realImageSourceHeight: Int
        get() = state.sourceSize.realHeight

    /**
     * @return the rotation angle of the source image in degree
     */
    val sourceAngle: Int
        get() = state.sourceSize.rotation

    /**
     * Returns the [ImageFileFormat] of the source image.
     *
     * @return the file format, or [ImageFileFormat.UNSUPPORTED] if it is unknown
     */
    val imageFileFormat: ImageFileFormat
        get() = state.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED

    /**
     * Returns whether the source is marked as broken.
     *
     * @return return `true` if the source image is broken
     */
    val isSourceBroken: Boolean
        get() {
            return state.sourceType === LoadState.SourceType.BROKEN
        }

    /**
     * Returns the aspect of the source image.
     *
     * @return the aspect of the source image
     */
    val imageAspect: Double
        get() = state.sourceSize.aspect

    /**
     * Returns a small copy of the source image. If it can't be loaded, the given fallback is used,
     * and if that fails too, an empty bitmap is returned.
     *
     * @param fallback The [ImageSource] used if the source image can't be read
     * @return The small image copy
     */
    open fun getPreviewImage(fallback: ImageSource): Bitmap {
        // PREVIEW_RESOLUTION_IN_DPI dp in pixels, e.g. 64 at density 2.0 gives 128 and at 1.5
        // gives 96. Both the source and the fallback are asked for at this size.
        val densitySize = (PREVIEW_RESOLUTION_IN_DPI * PESDK.getAppResource().displayMetrics.density).roundToInt()
        val imageSource = state.imageSource
        var bitmap = imageSource?.getBitmap(densitySize, densitySize, false)

        if (bitmap == null)
            bitmap = fallback.getBitmap(densitySize, densitySize, false)

        if (bitmap == null)
            // Copies the shared placeholder into a new mutable ARGB_8888 bitmap, so callers get
            // their own bitmap and can change it without touching the placeholder.
            bitmap = BitmapFactoryUtils.NOTHING_BITMAP.copy(Bitmap.Config.ARGB_8888, true)

        return bitmap
    }

    /**
     * Returns a [Bitmap] of the source image with a preview dimension.
     *
     * @return the previewImage
     */
    open val previewImage: Bitmap
        get() = getPreviewImage(DEFAULT_IMAGE_SOURCE)


    /**
     * Returns if the given [Rect] is smaller than 2 pixels or has no part in the source image.
     * A broken source always returns `false`.
     *
     * @param chunkRect the [Rect] which may be inside the source image
     * @return `true` if none of its pixels are in the source image
     */
    open fun isRectOutsideTheRawImage(chunkRect: Rect): Boolean {

        // Rects narrower or shorter than 2 pixels count as outside. The edges are exclusive, so
        // right == 0 or left == realImageSourceWidth does not overlap. Bounds use the real size,
        // not the rotated one.
        if (!isSourceBroken)
            return (chunkRect.width() < 2) || (chunkRect.height() < 2)
                    || chunkRect.right <= 0 || chunkRect.bottom <= 0 || chunkRect.left >= realImageSourceWidth || chunkRect.top >= realImageSourceHeight
        // A broken source has no trustworthy size, so nothing is reported as outside.
        return false
    }

    private fun setSource(source: Uri): EditorLoadSettings {
        settings.source = source
        return this
    }

    /**
     * Sets the source for the editor session.
     *
     * @param imagePath the source
     * @return itself
     */
    fun setImageSource(imagePath: Uri): EditorLoadSettings {
        setSource(imagePath)
        return this
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags apply.
        return 0
    }

    object Event {
        const val SOURCE_IMAGE = "LoadSettings.SOURCE"

        const val IMAGE_IS_BROKEN = "LoadState.SOURCE_IS_BROKEN"

        const val SOURCE_IMAGE_INFO = "LoadState.SOURCE_INFO"
    }

    companion object {
        /**
         * Created once, when the class is initialised, and shared by every instance.
         */
        private val DEFAULT_IMAGE_SOURCE = ImageSource.create(R.drawable.brivatix_filter_preview_photo)
        @JvmField
        var PREVIEW_RESOLUTION_IN_DPI = 64

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
