/*
 * Keeps camera options as delegated settings values: whether to open the editor after capture, a
 * background color, where captured output goes, and an optional GPS location provider class. The
 * output setters each set outputType and outputUri together and then dispatch OUTPUT_PATH. The
 * color setters write into the shared backgroundColor array in place and then dispatch
 * BACKGROUND_COLOR. The location provider is built from the stored class on first read and cached
 * in a plain field.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.RestrictTo
import ly.img.android.acs.GPSLocationProvider
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

open class CameraSettings(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    /**
     * Cache for the instance built by locationProvider; it is a plain field, not one of the
     * delegated settings values.
     */
    private var gpsLocationProvider: GPSLocationProvider? = null

    open var doOpenEditorAfterCapture: Boolean by BrivatixSettings.ValueImp(
        true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * RGBA floats in 0f to 1f, with opaque black as the default. The setter is private, so callers
     * change it through setBackgroundRGBColor, which overwrites entries of this same array rather
     * than replacing it.
     */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    var backgroundColor: FloatArray by BrivatixSettings.ValueImp(
        floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
        private set

    private var gpsLocationProviderClass: Class<out GPSLocationProvider>? by BrivatixSettings.ValueImp<Class<out GPSLocationProvider>?>(
        null, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var outputFolder: String? by BrivatixSettings.ValueImp<String?>(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var outputName: String? by BrivatixSettings.ValueImp<String?>(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var outputUri: Uri? by BrivatixSettings.ValueImp<Uri?>(
        null, Uri::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var outputType: OutputType by BrivatixSettings.ValueImp(
        OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
        private set

    val locationProvider: GPSLocationProvider?
        get() {
            // A provider is built at most once: a cached instance skips this, and with no class
            // set the getter returns null.
            if (gpsLocationProvider == null && gpsLocationProviderClass != null) {
                try {
                    // newInstance needs an accessible no-argument constructor. If it throws, the
                    // stack trace is printed, the cache stays null, and the next read tries again.
                    gpsLocationProvider = gpsLocationProviderClass!!.newInstance()
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
            return gpsLocationProvider
        }

    /**
     * Alias that reads and writes doOpenEditorAfterCapture, so both names share one stored value.
     */
    @Deprecated("Use doOpenEditorAfterCapture")
    var isOpenEditorAfterCapture: Boolean
        get() {
            return doOpenEditorAfterCapture
        }
        set(value) {
            doOpenEditorAfterCapture = value
        }

    /**
     * Stores only the class. A provider already cached by locationProvider is kept, so a class set
     * after the first read is not used.
     */
    @Deprecated("Use the new gps exif tags instead ")
    open fun setGPSLocationProvider(
        locationProviderClass: Class<out GPSLocationProvider>?
    ): CameraSettings {
        gpsLocationProviderClass = locationProviderClass
        return this
    }

    @JvmOverloads
    open fun setOutputToGallery(
        folder: String = Environment.DIRECTORY_DCIM,
        name: String = "camera_<yyyy_MM_dd_HH_mm_ss>"
    ) {
        outputFolder = folder
        outputName = name
        outputType = OutputType.GALLERY_URI
        // Cleared so that a URI from an earlier setOutputToUri does not stay next to gallery
        // output.
        outputUri = null
        dispatchEvent(Event.OUTPUT_PATH)
    }

    open fun setOutputToTemp() {
        outputType = OutputType.TEMP
        outputUri = null
        dispatchEvent(Event.OUTPUT_PATH)
    }

    /**
     * The URI is stored as given, null included, with the type set to USER_URI.
     */
    open fun setOutputToUri(outputUri: Uri?) {
        outputType = OutputType.USER_URI
        this.outputUri = outputUri
        dispatchEvent(Event.OUTPUT_PATH)
    }

    /**
     * Set background color for the camera.
     *
     * @param backgroundColor float array. Allowed arrays size: 3 for R.G.B and 4 R.G.B.A. Each value
     * must be in the range form 0f to 1f.
     */
    open fun setBackgroundRGBColor(backgroundColor: FloatArray): CameraSettings {
        // Arrays of size 3 or 4 pass this check. Only the first three entries are copied, so the
        // stored alpha keeps its value.
        if (backgroundColor.size != 3 && backgroundColor.size != 4) {
            throw IllegalArgumentException("BackgroundColor array must have size 3 for RGB or size 4 RGBA, in range of 0f - 1f")
        }
        this.backgroundColor[0] = backgroundColor[0]
        this.backgroundColor[1] = backgroundColor[1]
        this.backgroundColor[2] = backgroundColor[2]
        dispatchEvent(Event.BACKGROUND_COLOR)
        return this
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun hasNonDefaults(): Boolean {
        return false
    }

    /**
     * Each channel is divided by 255f, and the int's alpha is not used. For example, 0xFF808080
     * gives 128 / 255f, about 0.502, for each of red, green and blue.
     */
    open fun setBackgroundRGBColor(@ColorInt backgroundColorInt: Int): CameraSettings {
        backgroundColor[0] = Color.red(backgroundColorInt) / 255f
        backgroundColor[1] = Color.green(backgroundColorInt) / 255f
        backgroundColor[2] = Color.blue(backgroundColorInt) / 255f
        dispatchEvent(Event.BACKGROUND_COLOR)
        return this
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel): CameraSettings {
                return CameraSettings(
                    source
                )
            }

            override fun newArray(size: Int): Array<CameraSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "CameraSettings"

        /**
         * Gets called if the output is set by [setOutputToGallery], [setOutputToTemp]
         * or [setOutputToUri].
         */
        const val OUTPUT_PATH = CLASS + ".OUTPUT_PATH"

        /**
         * Gets called if the background color is set by [setBackgroundRGBColor].
         */
        const val BACKGROUND_COLOR = CLASS + ".BACKGROUND_COLOR"
    }
}
