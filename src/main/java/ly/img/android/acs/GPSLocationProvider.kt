package ly.img.android.acs

import android.location.Location

/** Hands the camera the location to tag photos with; an app subclasses it. */
abstract class GPSLocationProvider {
    /** The current location, or null if none is known. */
    abstract fun getLocation(): Location?

    /** The camera screen is shown: the provider may start listening for locations. */
    open fun onStart() {}

    /** The camera screen is hidden. */
    open fun onStop() {}
}
