package ly.img.android.pesdk.backend.exif.modes

import android.media.ExifInterface

/** Copies the source's exif tags, but the orientation, into the exported JPEG. */
class ExifModeCopyAll : ExifMode {
    override fun apply(source: ExifInterface?, result: ExifInterface) {
        // With a null source the result is left as it was.
        if (source == null) return
        for (tag in TAGS) {
            // A tag the source lacks is skipped, so the result keeps its own value for that tag.
            source.getAttribute(tag)?.let { result.setAttribute(tag, it) }
        }
    }

    companion object {
        private val TAGS = arrayOf(
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT,
        )
    }
}
