package ly.img.android.acs

import android.location.Location

/** Hands the camera the location to tag photos with; an app subclasses it. */
abstract class GPSLocationProvider {
    /** The current location, or null if none is known. */
    abstract fun getLocation(): Location?
}
