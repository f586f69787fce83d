package ly.img.android.sdk.config

import java.util.Locale
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem

/***
 * Configures the Giphy integration for the Giphy sticker category.
 */
class StickerCategoryProvider {
    /**
     * Sets the api key for the Giphy.
     */
    var apiKey: String? = null
    /**
     * Sets the rating for the Giphy.
     */
    var rating: String? = null
    /**
     * Sets the language code for the Giphy. If null device language will be set.
     */
    var language: String? = null

    fun applyOn(settingsList: SettingsList, item: AbstractIdItem?) {
        // The comparison fails with NoClassDefFoundError when the Giphy module is missing.
        val isGiphyCategory: Boolean? = try {
            item?.id == "brivatix_sticker_category_giphy"
        } catch (e: NoClassDefFoundError) {
            // A missing Giphy module yields null, so the category is treated as not Giphy.
            null
        }
        // Only an explicit match configures Giphy; a null item or a missing module leaves the
        // settings untouched.
        if (isGiphyCategory == true) {
            settingsList.getSettingsModel(GiphySettings::class.java).apply {
                this.apiKey = this@StickerCategoryProvider.apiKey
                this.rating = this@StickerCategoryProvider.rating
                // A null language falls back to the device locale's language code, such as "en".
                this.language = this@StickerCategoryProvider.language
                    ?: Locale.getDefault().language
            }
        }
    }
}
