/*
 * Parcelable set of images for one frame side: a required middle image with its tile mode, and
 * optional start and end corners. It is written and read field by field, and two groups are equal
 * when all four fields match.
 */
package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/** The images of one frame side: an optional start corner, the middle part and an optional end corner. */
class FrameImageGroup : Parcelable {
    val startImage: ImageSource?
    val midImage: ImageSource
    val endImage: ImageSource?
    val midTileMode: FrameTileMode

    /**
     * Builds a side without corners, with both corner images null.
     */
    constructor(midImage: ImageSource, midTileMode: FrameTileMode) : this(null, midImage, midTileMode, null)

    constructor(startImage: ImageSource?, midImage: ImageSource, midTileMode: FrameTileMode, endImage: ImageSource?) {
        this.startImage = startImage
        this.midImage = midImage
        this.midTileMode = midTileMode
        this.endImage = endImage
    }

    /**
     * Reads start, middle, end and then the tile mode ordinal, the same order writeToParcel uses.
     * The corners may come back null, but a null middle image throws through !!.
     */
    private constructor(parcel: Parcel) {
        startImage = parcel.readParcelable(ImageSource::class.java.classLoader)
        midImage = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        endImage = parcel.readParcelable(ImageSource::class.java.classLoader)
        // Reordering FrameTileMode's entries changes how stored ordinals decode.
        midTileMode = FrameTileMode.values()[parcel.readInt()]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(startImage, flags)
        dest.writeParcelable(midImage, flags)
        dest.writeParcelable(endImage, flags)
        dest.writeInt(midTileMode.ordinal)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is FrameImageGroup && other.startImage == startImage &&
        other.midImage == midImage && other.endImage == endImage && other.midTileMode == midTileMode

    /**
     * The corners are left out of the hash; groups that differ only in their corners collide,
     * which is still consistent with equals.
     */
    override fun hashCode(): Int = midImage.hashCode() * 31 + midTileMode.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameImageGroup> {
            override fun createFromParcel(parcel: Parcel) = FrameImageGroup(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FrameImageGroup>(size)
        }
    }
}
