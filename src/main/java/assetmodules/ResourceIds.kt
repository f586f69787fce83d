package assetmodules

import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface

/*
 * The asset modules of the editor, one object each. Reading a module's id loads the module; the
 * editor registers the modules with UiStatePanels.
 */

object ResourceIdsC {
    @JvmField
    var id = 4
}

object ResourceIdsD {
    @JvmField
    var id = 5
}

object ResourceIdsE {
    @JvmField
    var id = 6
}

object ResourceIdsF {
    @JvmField
    var id = 7
}

object ResourceIdsG {
    @JvmField
    var id = 8
}

object ResourceIdsH {
    @JvmField
    var id = 9
}

object ResourceIdsI {
    @JvmField
    var id = 10
}

object ResourceIdsJ {
    @JvmField
    var id = 11
}

object ResourceIdsK {
    @JvmField
    var id = 12
}

object ResourceIdsL {
    @JvmField
    var id = 13
}

/** The crop module: it registers the free crop aspect. */
object ResourceIdsM {
    @JvmField
    var id = 14

    /** Adds the module's crop aspects to the asset config. */
    @JvmStatic
    fun register(holder: SettingsHolderInterface) {
        holder.getSettingsModel(AssetConfig::class.java).getAssetMap(CropAspectAsset::class.java).add(CropAspectAsset.FREE_CROP)
    }
}

object ResourceIdsN {
    @JvmField
    var id = 15
}

object ResourceIdsO {
    @JvmField
    var id = 16
}

object ResourceIdsP {
    @JvmField
    var id = 17
}

object ResourceIdsQ {
    @JvmField
    var id = 18
}

object ResourceIdsR {
    @JvmField
    var id = 19
}

object ResourceIdsS {
    @JvmField
    var id = 20
}

object ResourceIdsT {
    @JvmField
    var id = 21
}

object ResourceIdsU {
    @JvmField
    var id = 22
}

object ResourceIdsV {
    @JvmField
    var id = 23
}

object ResourceIdsW {
    @JvmField
    var id = 24
}

object ResourceIdsX {
    @JvmField
    var id = 25
}

object ResourceIdsY {
    @JvmField
    var id = 26
}

object ResourceIdsZ {
    @JvmField
    var id = 27
}
