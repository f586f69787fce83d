/*
 * Entries of the video clip library. VideoClipItem pairs an id with the Uri of its video and an
 * optional thumbnail. VideoClipCategoryItem holds a list of clip entries, and VideoClipAddItem is
 * a fixed-id entry that is never selected. Each writes its fields after AbstractIdItem's and reads
 * them back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DataSourceArrayList

/** A clip of the video library: the video (local or remote) and its thumbnail. */
open class VideoClipItem : AbstractIdItem {
    val videoSource: Uri

    /**
     * Clips carry no name, and the thumbnail is null when none is passed.
     */
    constructor(id: String, videoSource: Uri, thumbnailSource: ImageSource? = null) : super(id, null as String?, thumbnailSource) {
        this.videoSource = videoSource
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The Uri is never null when written, so the !! fails only on a parcel that writeToParcel
        // did not produce.
        videoSource = parcel.readParcelable(Uri::class.java.classLoader)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipItem> {
            override fun createFromParcel(source: Parcel) = VideoClipItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipItem>(size)
        }
    }
}

/** A category of the video library with its clips (and, at will, the entry that adds one). */
open class VideoClipCategoryItem : AbstractIdItem {
    val videoClipList: DataSourceArrayList<AbstractIdItem>

    constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?, vararg clips: AbstractIdItem) :
        super(id, nameRes, thumbnailSource) {
        // The vararg array is copied into a list, so changing the array afterwards does not affect
        // the category.
        videoClipList = DataSourceArrayList(clips.toList())
    }

    constructor(parcel: Parcel) : super(parcel) {
        // readList reads each element's class name and rebuilds it with that class's CREATOR,
        // loaded through AbstractIdItem's class loader, so VideoClipItem and VideoClipAddItem
        // entries come back as their own types.
        videoClipList = DataSourceArrayList(ArrayList<AbstractIdItem>().also { parcel.readList(it, AbstractIdItem::class.java.classLoader) })
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(videoClipList.toList())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipCategoryItem> {
            override fun createFromParcel(source: Parcel) = VideoClipCategoryItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipCategoryItem>(size)
        }
    }
}

/** The entry of a clip list that adds a video from the device. */
open class VideoClipAddItem : AbstractIdItem {
    /**
     * This fixed id is shared by every add entry, so all of them are equal to one another.
     */
    constructor(@StringRes nameRes: Int, thumbnailSource: ImageSource?) : super("brivatix_video_clip_add", nameRes, thumbnailSource)

    constructor(parcel: Parcel) : super(parcel)

    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoClipAddItem> {
            override fun createFromParcel(source: Parcel) = VideoClipAddItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipAddItem>(size)
        }
    }
}
