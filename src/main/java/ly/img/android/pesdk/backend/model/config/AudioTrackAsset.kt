/*
 * Describes a music track by its uri. The base id and temporary flag are parcelled first and the
 * uri after them, so the parcel constructor must read fields in the order writeToParcel writes
 * them.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.AudioSource

/** A piece of music to put under a video. */
open class AudioTrackAsset : AbstractAsset {
    val uri: Uri

    constructor(id: String, uri: Uri) : super(id) {
        this.uri = uri
    }

    /**
     * Reads the uri after the base fields. The non-null assertion throws if the parcel holds a
     * null uri.
     */
    constructor(parcel: Parcel) : super(parcel) {
        uri = parcel.readParcelable(Uri::class.java.classLoader)!!
    }

    /**
     * Calls AudioSource.create on each call; the asset does not cache the result.
     */
    fun getAudioSource(): AudioSource = AudioSource.create(uri)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(uri, flags)
    }

    /**
     * Fixed to AudioTrackAsset, so a subclass is still filed under this type in the asset config.
     */
    override val configType: Class<out AbstractAsset>
        get() = AudioTrackAsset::class.java

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(parcel: Parcel) = AudioTrackAsset(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AudioTrackAsset>(size)
        }
    }
}
