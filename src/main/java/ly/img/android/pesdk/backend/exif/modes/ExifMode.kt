package ly.img.android.pesdk.backend.exif.modes

import android.media.ExifInterface
import java.io.Serializable

/** Which exif tags of the source an exported JPEG gets. */
interface ExifMode : Serializable {
    /** Writes the chosen tags of the source into the result. */
    fun apply(source: ExifInterface?, result: ExifInterface)
}
