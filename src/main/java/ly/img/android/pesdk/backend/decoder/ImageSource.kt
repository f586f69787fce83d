package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import java.io.InputStream
import kotlin.math.max
import ly.img.android.BRIVATIX
import ly.img.android.pesdk.backend.model.ImageSize

/**
 * An image the editor reads: a drawable resource, a uri (file, content, android.resource) or
 * base64 data. It reports the image's size and format and decodes it as a bitmap, scaled down on
 * request. Drawables that are not bitmaps (vector, shape) are drawn at their intrinsic size.
 */
class ImageSource private constructor(
    @DrawableRes private val resourceId: Int,
    private val uri: Uri?,
    private val base64: String?,
    val metadata: Map<String, String>,
) : Parcelable {

    @Volatile
    private var info: Info? = null
    private var exifRotation = 0

    private class Info(val width: Int, val height: Int, val format: ImageFileFormat, val isBitmapFile: Boolean)

    /** The size as shown, with the exif rotation applied once [fixExifRotation] was called. */
    val size: ImageSize
        get() {
            val current = readInfo()
            return if (exifRotation % 180 != 0) ImageSize(current.height, current.width, exifRotation)
            else ImageSize(current.width, current.height, exifRotation)
        }

    val imageFormat: ImageFileFormat
        get() = readInfo().format

    /** True for a decodable image (or drawable) with a size. */
    val isSupportedImage: Boolean
        get() = readInfo().let { it.width > 0 && it.height > 0 && (it.format != ImageFileFormat.UNSUPPORTED || !it.isBitmapFile) }

    val variantCount: Int
        get() = 1

    fun getVariant(index: Int): ImageSource = this

    /** The full bitmap, or null if it can't be decoded. */
    val bitmap: Bitmap?
        get() = getBitmap(0, 0, false)

    /**
     * The bitmap decoded at a size of at least width x height (0 for the full size), or null. With
     * fitInside, the sample size keeps the result within width x height instead.
     */
    fun getBitmap(width: Int, height: Int, fitInside: Boolean): Bitmap? {
        val current = readInfo()
        if (current.width <= 0 || current.height <= 0) return null
        if (!current.isBitmapFile) return drawDrawable()
        var sample = 1
        if (width > 0 && height > 0) {
            while (if (fitInside) current.width / sample > width || current.height / sample > height
                else current.width / (sample * 2) >= width && current.height / (sample * 2) >= height) {
                sample *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return open()?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    fun hasProvider(name: String): Boolean = metadata["provider"] == name

    /** Takes the exif orientation of the file into account for [size]. */
    fun fixExifRotation() {
        exifRotation = try {
            when (open()?.use { android.media.ExifInterface(it).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1) }) {
                android.media.ExifInterface.ORIENTATION_ROTATE_90, android.media.ExifInterface.ORIENTATION_TRANSPOSE -> 90
                android.media.ExifInterface.ORIENTATION_ROTATE_180, android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                android.media.ExifInterface.ORIENTATION_ROTATE_270, android.media.ExifInterface.ORIENTATION_TRANSVERSE -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /** Logs a drawable resource that Android scales for the screen density. */
    fun logErrorIfScaledResource() {
        if (resourceId != 0) {
            val value = TypedValue()
            getResources().getValue(resourceId, value, true)
            if (value.density != TypedValue.DENSITY_NONE && value.string?.endsWith(".xml") != true) {
                Log.w("ImageSource", "Resource ${getResources().getResourceEntryName(resourceId)} is scaled for the screen density; put it in drawable-nodpi")
            }
        }
    }

    /** True for a drawable resource in XML (vector, shape ...), which is drawn, not decoded. */
    private fun isXmlResource(): Boolean {
        if (resourceId == 0) return false
        val value = TypedValue()
        getResources().getValue(resourceId, value, true)
        return value.string?.endsWith(".xml") == true
    }

    private fun readInfo(): Info {
        info?.let { return it }
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (!isXmlResource()) {
            try {
                open()?.use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: Exception) {
                Log.w("ImageSource", "Can not read $this", e)
            }
        }
        val result = if (options.outWidth > 0 && options.outHeight > 0) {
            Info(options.outWidth, options.outHeight, ImageFileFormat.fromMimeType(options.outMimeType), true)
        } else if (resourceId != 0) {
            val drawable = ResourcesCompat.getDrawable(getResources(), resourceId, themeWrapper?.theme)
            Info(max(drawable?.intrinsicWidth ?: 0, 0), max(drawable?.intrinsicHeight ?: 0, 0), ImageFileFormat.UNSUPPORTED, false)
        } else {
            Info(0, 0, ImageFileFormat.UNSUPPORTED, true)
        }
        info = result
        return result
    }

    private fun drawDrawable(): Bitmap? {
        val drawable = ResourcesCompat.getDrawable(getResources(), resourceId, themeWrapper?.theme) ?: return null
        val bitmap = Bitmap.createBitmap(max(drawable.intrinsicWidth, 1), max(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    private fun open(): InputStream? = when {
        base64 != null -> Base64.decode(base64, Base64.DEFAULT).inputStream()
        uri != null -> BRIVATIX.getAppContext().contentResolver.openInputStream(uri)
        resourceId != 0 -> try {
            getResources().openRawResource(resourceId)
        } catch (e: Resources.NotFoundException) {
            null
        }
        else -> null
    }

    override fun equals(other: Any?): Boolean =
        other is ImageSource && other.resourceId == resourceId && other.uri == uri && other.base64 == base64 && other.metadata == metadata

    override fun hashCode(): Int = ((resourceId * 31 + (uri?.hashCode() ?: 0)) * 31 + (base64?.hashCode() ?: 0)) * 31 + metadata.hashCode()

    override fun toString(): String = "ImageSource(resource=$resourceId, uri=$uri, base64=${base64 != null})"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
        dest.writeString(base64)
        dest.writeInt(metadata.size)
        for ((key, value) in metadata) {
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeInt(exifRotation)
    }

    override fun describeContents(): Int = 0

    companion object {
        private var themeWrapper: ContextThemeWrapper? = null

        /** The themed context that drawable resources are read with. */
        @JvmStatic
        fun setContextThemeWrapper(wrapper: ContextThemeWrapper?) {
            themeWrapper = wrapper
        }

        @JvmStatic
        fun getResources(): Resources = themeWrapper?.resources ?: BRIVATIX.getAppResource()

        @JvmStatic
        fun create(@DrawableRes resourceId: Int): ImageSource = ImageSource(resourceId, null, null, emptyMap())

        @JvmStatic
        fun create(uri: Uri?): ImageSource = ImageSource(0, uri, null, emptyMap())

        /** The same image with metadata (e.g. the provider of a smart sticker). */
        @JvmStatic
        fun create(source: ImageSource, metadata: Map<String, String>): ImageSource =
            ImageSource(source.resourceId, source.uri, source.base64, source.metadata + metadata)

        @JvmStatic
        fun createFromBase64String(base64: String?): ImageSource = ImageSource(0, null, base64 ?: "", emptyMap())

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(parcel: Parcel): ImageSource {
                val resourceId = parcel.readInt()
                val uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)
                val base64 = parcel.readString()
                val metadata = LinkedHashMap<String, String>()
                repeat(parcel.readInt()) { metadata[parcel.readString()!!] = parcel.readString()!! }
                return ImageSource(resourceId, uri, base64, metadata).also { it.exifRotation = parcel.readInt() }
            }

            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
