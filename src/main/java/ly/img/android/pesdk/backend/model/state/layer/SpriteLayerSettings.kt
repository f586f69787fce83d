package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/**
 * A layer placed on the stage like a sprite: a sticker, a text, a text design. In a video it shows
 * from its start to its end time (on the composition's time line, which the sprite duration tool
 * sets). Its values change only while the licence holds the feature of its kind.
 */
abstract class SpriteLayerSettings : AbsLayerSettings {
    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    /** The licence feature of the tool that makes layers of this kind. */
    abstract val feature: Feature

    /** When the sprite starts to show, in nanoseconds. */
    var startTimeInNanoseconds: Long by ValueImp(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME), null, null, null, null, null
    )

    /** When the sprite stops showing, in nanoseconds; -1 for the end of the video. */
    var endTimeInNanoseconds: Long by ValueImp(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.END_TIME), null, null, null, null, null
    )

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(feature)

    @BrivatixEvents
    object Event {
        private const val CLASS = "SpriteLayer"
        const val START_TIME = "$CLASS.START_TIME"
        const val END_TIME = "$CLASS.END_TIME"
    }
}
