/*
 * Holds the editor's input source Uri in a ValueImp-delegated property tagged with the SOURCE
 * event, and supports Parcel round trips through CREATOR. compositionSource builds a special Uri
 * whose query carries the width, height and frame rate.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

open class LoadSettings : BrivatixSettings {

    /**
     * @see [LoadState.sourceType]
     */
    var source: Uri? by ValueImp(
        null,
        Uri::class.java,
        RevertStrategy.PRIMITIVE,
        false,
        Event.SOURCE,
    )

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reports no non-default values even when source has been set.
     */
    override fun hasNonDefaults(): Boolean = false

    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    @BrivatixEvents
    object Event {
        private const val CLASS = "LoadSettings";

        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

        /**
         * @see [var source]
         */
        const val SOURCE = "$CLASS.SOURCE"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel) = LoadSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LoadSettings>(size)
        }

        /**
         * This will create a composition [Uri] which can be used as [source].
         */
        @JvmStatic
        fun compositionSource(width: Int, height: Int, framesPerSecond: Int): Uri{
            // For example, compositionSource(1920, 1080, 30) puts width=1920&height=1080&fps=30
            // into the query, and none of the arguments are checked.
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }
    }
}
