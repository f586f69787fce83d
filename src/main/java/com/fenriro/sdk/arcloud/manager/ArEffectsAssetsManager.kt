package com.fenriro.sdk.arcloud.manager

internal class ArEffectsAssetsManager {
    companion object {
        /**
         * Path for effects bundled with application
         *
         * Access to these files is basically obtained with [AssetManager]
         */
        internal const val BNB_EFFECTS_RESOURCES_PATH = "bnb-resources/effects"

        /**
         * Path for Luts bundled with application
         *
         * Access to these files is basically obtained with [AssetManager]
         */
        internal const val BNB_LUTS_RESOURCES_PATH = "bnb-resources/luts"
    }

    /**
     * Paths are relative to the assets root, with no leading slash. For "Foo" this gives
     * "bnb-resources/effects/Foo".
     */
    fun createAssetEffectsDirPath(effectName: String): String {
        return "$BNB_EFFECTS_RESOURCES_PATH/$effectName"
    }

    fun createAssetLutsFilePath(lut: String): String {
        return "$BNB_LUTS_RESOURCES_PATH/$lut"
    }
}
