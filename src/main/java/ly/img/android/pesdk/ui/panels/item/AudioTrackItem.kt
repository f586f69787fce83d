/*
 * Builds a single selectable audio track entry that is identified by id, with an optional image.
 * It has no name and is bound through AudioTrackViewHolder using the track layout. It adds no
 * fields of its own, so its parcel form is exactly the superclass's.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

open class AudioTrackItem : AbstractIdItem {

    /**
     * The name passed to the superclass is always null; the image defaults to null.
     */
    constructor(id: String?, imageSource: ImageSource? = null) : super(id, null, imageSource)

    constructor(parcel: Parcel) : super(parcel)

    override fun getLayout(): Int {
        return R.layout.brivatix_list_item_audio_track
    }

    override fun getViewHolderClass(): Class<AudioTrackViewHolder> = AudioTrackViewHolder::class.java

    override fun isSelectable(): Boolean = true

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes nothing extra, which keeps it in step with the parcel constructor, which reads
        // nothing extra either.
        super.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackItem> {
            override fun createFromParcel(source: Parcel): AudioTrackItem {
                return AudioTrackItem(source)
            }

            override fun newArray(size: Int): Array<AudioTrackItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
