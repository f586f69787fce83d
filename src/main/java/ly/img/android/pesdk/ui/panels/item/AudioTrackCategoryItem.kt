/*
 * Groups AudioTrackItems under one category entry. Each constructor copies the given tracks into
 * its own DataSourceArrayList and picks a layout. When an image source is passed, the general
 * category layout is used. Without one, a default category icon and the icon layout are used. The
 * track list and the chosen layout are both parcelled, so a restored item keeps the layout it was
 * built with. Equality combines id and track contents.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import java.util.ArrayList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig.AssetMap as ConfigMap
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.utils.DataSourceArrayList

open class AudioTrackCategoryItem : AbstractIdItem {
    val data: DataSourceArrayList<AudioTrackItem>

    private val layoutRes: Int

    /**
     * Two categories are equal only with the same id and element-wise equal track lists, as judged
     * by the list's own equals.
     */
    override fun equals(other: Any?): Boolean {
        return other is AudioTrackCategoryItem && id == other.id && data == other.data
    }

    override fun hashCode(): Int {
        // Hashing on the track list alone still agrees with equals, because equal items always
        // have equal lists; items that differ only in id simply share a hash.
        return data.hashCode()
    }

    constructor(id: String, @StringRes titleResId: Int, audioSource: ImageSource?, data: List<AudioTrackItem>) : super(id, titleResId, audioSource) {
        // The passed list or varargs are copied into a fresh list through set, so the category
        // doesn't hold the caller's list.
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutRes = R.layout.brivatix_list_item_audio_category
    }

    constructor(id: String, @StringRes titleResId: Int, audioSource: ImageSource?, vararg data: AudioTrackItem) : super(id, titleResId, audioSource) {
        this.data = DataSourceArrayList()
        this.data.set(listOf(*data))
        layoutRes = R.layout.brivatix_list_item_audio_category
    }

    constructor(id: String, name: String, audioSource: ImageSource?, data: List<AudioTrackItem>) : super(id, name, audioSource) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutRes = R.layout.brivatix_list_item_audio_category
    }

    constructor(id: String, name: String, audioSource: ImageSource?, vararg data: AudioTrackItem) : super(id, name, audioSource) {
        this.data = DataSourceArrayList()
        this.data.set(listOf(*data))
        layoutRes = R.layout.brivatix_list_item_audio_category
    }

    /**
     * Without an image source, the superclass gets the default category icon, and the icon layout
     * is chosen instead of the plain category layout.
     */
    constructor(id: String, @StringRes titleResId: Int, data: List<AudioTrackItem>) : super(id, titleResId, ImageSource.create(R.drawable.brivatix_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutRes = R.layout.brivatix_list_item_audio_category_icon
    }

    constructor(id: String, @StringRes titleResId: Int, vararg data: AudioTrackItem) : super(id, titleResId, ImageSource.create(R.drawable.brivatix_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(listOf(*data))
        layoutRes = R.layout.brivatix_list_item_audio_category_icon
    }

    constructor(id: String, name: String, data: List<AudioTrackItem>) : super(id, name, ImageSource.create(R.drawable.brivatix_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutRes = R.layout.brivatix_list_item_audio_category_icon
    }

    constructor(id: String, name: String, vararg data: AudioTrackItem) : super(id, name, ImageSource.create(R.drawable.brivatix_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(listOf(*data))
        layoutRes = R.layout.brivatix_list_item_audio_category_icon
    }

    constructor(parcel: Parcel) : super(parcel) {
        @Suppress("UNCHECKED_CAST")
        data = parcel.readParcelable<Parcelable>(AudioTrackItem::class.java.classLoader)!! as DataSourceArrayList<AudioTrackItem>
        // Must be read after the list to match the write order in writeToParcel.
        layoutRes = parcel.readInt()
    }

    fun getAudioTrackList(): ArrayList<AudioTrackItem> {
        // Returns the item's own list, not a copy, so changes made by the caller affect this
        // category.
        return data
    }

    override fun getLayout(): Int {
        return layoutRes
    }

    override fun <T : AbstractAsset> getData(configMap: ConfigMap<T>): T {
        // Only delegates to the superclass.
        return super.getData(configMap)
    }

    override fun isSelectable(): Boolean = true

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(data, flags)
        dest.writeInt(layoutRes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackCategoryItem> {
            override fun createFromParcel(source: Parcel): AudioTrackCategoryItem {
                return AudioTrackCategoryItem(source)
            }

            override fun newArray(size: Int): Array<AudioTrackCategoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
