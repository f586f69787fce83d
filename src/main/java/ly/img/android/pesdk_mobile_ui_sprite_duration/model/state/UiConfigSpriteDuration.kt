/*
 * Holds the quick option list configuration for the sprite duration tool as a parcelable settings
 * object. The CREATOR rebuilds an instance from a Parcel through the same constructor that makes a
 * default instance when given a null parcel. SpriteDurationToolPanel reads the list through
 * createQuickOptionList.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

/**
 * A null parcel gives the default configuration, and a non-null parcel is passed to the base
 * constructor.
 */
open class UiConfigSpriteDuration(parcel: Parcel? = null) : BrivatixSettings(parcel) {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSpriteDuration> {
            // Every parcel is restored through the primary constructor, so a restored instance
            // starts from the same property defaults.
            override fun createFromParcel(source: Parcel) = UiConfigSpriteDuration(source)
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<UiConfigSpriteDuration?>(size)
        }
    }

    /**
     * Get the list of option items in the quick option list.
     *
     * The list holds a [ToggleOption] to play or pause the preview,
     * followed by the undo and redo options.
     */
    var quickOptionListTrimView: DataSourceArrayList<OptionItem> by BrivatixSettings.ValueImp(
        DataSourceArrayList<OptionItem>().also { list ->
            SpaceItem.fillListSpacedByGroups(
                list = list,
                groups = listOf(
                    emptyList(),
                    listOf(
                        ToggleOption(
                            SpriteDurationToolPanel.OPTION_PLAY_PAUSE, R.string.pesdk_editor_title_name,
                            ImageSource.create(R.drawable.brivatix_icon_play_pause_option),
                        ),
                    ),
                    listOf(
                        HistoryOption(SpriteDurationToolPanel.OPTION_UNDO, R.drawable.brivatix_icon_undo, false),
                        HistoryOption(SpriteDurationToolPanel.OPTION_REDO, R.drawable.brivatix_icon_redo, false),
                    ),
                ),
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null,
    )
        /**
         * Only this class can replace the list, but the list is a mutable DataSourceArrayList, so
         * its contents can still change from outside.
         */
        private set

    public override fun clone(): Any = super.clone()

    /**
     * Always false, so edits to the option list never count as changes.
     */
    override fun hasChanges() = false

    /**
     * Always false, so this configuration never reports non-default values.
     */
    override fun hasNonDefaults() = false
}
