/*
 * Parcelable description of a frame made of four image groups, one per side, plus a layout mode.
 * Its fields are written and read in one fixed order, and two frames are equal when all five
 * fields match.
 */
package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable

/** A frame built from four sides of images that fit any aspect. */
class CustomPatchFrameAsset : Parcelable {
    val layoutMode: FrameLayoutMode
    val topGroup: FrameImageGroup
    val leftGroup: FrameImageGroup
    val rightGroup: FrameImageGroup
    val bottomGroup: FrameImageGroup

    constructor(layoutMode: FrameLayoutMode, top: FrameImageGroup, left: FrameImageGroup, right: FrameImageGroup, bottom: FrameImageGroup) {
        this.layoutMode = layoutMode
        this.topGroup = top
        this.leftGroup = left
        this.rightGroup = right
        this.bottomGroup = bottom
    }

    /**
     * Reads in the same order writeToParcel writes: the mode's ordinal, then top, left, right and
     * bottom. Swapping two reads would give a side the wrong images.
     */
    private constructor(parcel: Parcel) {
        // The mode travels as its ordinal, so reordering FrameLayoutMode's entries changes what
        // stored parcels mean; an ordinal out of range throws.
        layoutMode = FrameLayoutMode.values()[parcel.readInt()]
        // The !! throws a NullPointerException when the parcel holds null for a group.
        topGroup = parcel.readParcelable(FrameImageGroup::class.java.classLoader)!!
        leftGroup = parcel.readParcelable(FrameImageGroup::class.java.classLoader)!!
        rightGroup = parcel.readParcelable(FrameImageGroup::class.java.classLoader)!!
        bottomGroup = parcel.readParcelable(FrameImageGroup::class.java.classLoader)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(layoutMode.ordinal)
        dest.writeParcelable(topGroup, flags)
        dest.writeParcelable(leftGroup, flags)
        dest.writeParcelable(rightGroup, flags)
        dest.writeParcelable(bottomGroup, flags)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is CustomPatchFrameAsset && other.layoutMode == layoutMode &&
        other.topGroup == topGroup && other.leftGroup == leftGroup && other.rightGroup == rightGroup && other.bottomGroup == bottomGroup

    /**
     * Only the top and bottom groups are hashed; this stays consistent with equals, because equal
     * frames have equal top and bottom groups.
     */
    override fun hashCode(): Int = topGroup.hashCode() * 31 + bottomGroup.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomPatchFrameAsset> {
            override fun createFromParcel(parcel: Parcel) = CustomPatchFrameAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CustomPatchFrameAsset>(size)
        }
    }
}
