/*
 * Represents one video frame as a list item whose thumbnail is taken from the video source at the
 * frame's time divided by 1000 (2_000_000_000 ns gives 2_000_000). The item is displayed by
 * VideoFrameViewHolder with its own layout. Equality and hashing use only the video source and
 * timestamp. As a Parcelable, writeToParcel writes the parent's fields, then width, video source
 * and time. The Parcel constructor, called through CREATOR, reads those values back in the same
 * order.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.video_trim.R

@Keep
open class FrameItem(
        var width: Float = 0f,
        private val videoSource: VideoSource,
        /**
         * In nanoseconds
         */
        val timeInNanoseconds: Long
) : AbstractItem(null, videoSource.getThumbnailImageSource(timeInNanoseconds / 1000)) {
    override fun getLayout(): Int = R.layout.brivatix_list_item_video_frame

    override fun getViewHolderClass(): Class<VideoFrameViewHolder> = VideoFrameViewHolder::class.java


    /**
     * Frame items can never be selected.
     */
    override fun isSelectable() = false

    /**
     * Width is ignored, so two items for the same source and time are equal even at different
     * widths.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val item = other as? FrameItem
        // When other is not a FrameItem, item is null, and the non-null videoSource differs from
        // null, so this returns false.
        if (videoSource != item?.videoSource) return false
        return timeInNanoseconds == item?.timeInNanoseconds
    }

    override fun hashCode(): Int {
        var result = videoSource.hashCode()
        // Combines both fields with a multiplier of 31, matching the fields compared in equals.
        result = 31 * result + timeInNanoseconds.hashCode()
        return result
    }

    /**
     * Skips the parent's fields (the thumbnail is made again from the video source). Throws if the
     * parcel holds a null video source.
     */
    constructor(parcel: Parcel) : this(
            parcel.apply { readString(); readInt(); readParcelable<ImageSource>(ImageSource::class.java.classLoader) }.readFloat(),
            parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
            parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The Parcel constructor skips the parent's fields, then reads width, videoSource and
        // timeInNanoseconds in this order.
        parcel.writeFloat(width)
        parcel.writeParcelable(videoSource, flags)
        parcel.writeLong(timeInNanoseconds)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable machinery uses this to rebuild items through the Parcel constructor.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameItem> = object : Parcelable.Creator<FrameItem> {
            override fun createFromParcel(source: Parcel): FrameItem {
                return FrameItem(source)
            }

            override fun newArray(size: Int): Array<FrameItem?> {
                return arrayOfNulls(size)
            }
        }
    }


}
