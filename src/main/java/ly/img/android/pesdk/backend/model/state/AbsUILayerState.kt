package ly.img.android.pesdk.backend.model.state

import android.os.Parcel

/** A layer that only draws user interface (no image content). */
abstract class AbsUILayerState : AbsLayerSettings {
    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)
}
