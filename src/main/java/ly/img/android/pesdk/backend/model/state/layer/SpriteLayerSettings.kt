package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/** A layer placed on the stage like a sprite: a sticker, a text, a text design. */
abstract class SpriteLayerSettings : AbsLayerSettings {
    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)
}
