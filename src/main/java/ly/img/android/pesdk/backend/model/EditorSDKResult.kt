package ly.img.android.pesdk.backend.model

import androidx.annotation.Keep as c
import android.content.Intent
import android.net.Uri
import kotlin.reflect.KProperty
import ly.img.android.BRIVATIX
import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.kotlin_extension.IntentHelper

/**
 * Class to wrap a intent from the Photo Editor and helps to read the result
 */
class EditorSDKResult(
    var intent: Intent
) {
    init {
        // Only intents carrying this flag are accepted. Builder sets it before constructing a
        // result.
        if (!intent.getBooleanExtra(IS_BRIVATIX_RESULT_EXTRA, false)) {
            throw NotAnBrivatixResultException()
        }
    }

    /**
     * This is the [Status] of the current result intent
     */
    var resultStatus: Status by Extra.RESULT_STATUS
        internal set

    /**
     * This [Uri] is the image that will send from the PhotoEditor
     */
    var sourceUri: Uri? by Extra.SOURCE_URI
        internal set

    /**
     * This [Uri] is the image that has been saved by the PhotoEditor
     */
    var resultUri: Uri? by Extra.RESULT_URI
        internal set

    /**
     * This [BRIVATIXProduct] is the product that has been used
     */
    var product: BRIVATIXProduct by Extra.PRODUCT
        internal set

    /**
     * This [SettingsList] that has been in the used state after the export
     */
    private var settingsListField: SettingsList by Extra.SETTINGS_LIST

    /**
     * This [SettingsList] that has been in the used state after the export
     */
    val settingsList: SettingsList by lazy { settingsListField }

    /**
     * This struct contain all Extra Keys that should be used in the Result intent
     */
    enum class Extra constructor(
        idValue: String? = null
    ) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        /**
         * No entry passes idValue, so every extra is stored under the entry name, for example
         * "RESULT_STATUS".
         */
        var id: String = idValue ?: name

        /**
         * The reified T is the declared type of the delegated property, and that type selects how
         * IntentHelper decodes the extra.
         */
        inline operator fun <reified T> getValue(thisRef: EditorSDKResult, property: KProperty<*>): T {
            return IntentHelper.read(thisRef.intent, id, T::class) as T
        }

        inline operator fun <reified T> setValue(thisRef: EditorSDKResult, property: KProperty<*>, value: T) {
            IntentHelper.write(thisRef.intent, id, T::class, value)
        }
    }


    /**
     * Represents type of the return code. It can be one of the following:
     * [CANCELED] codes, which means the user canceled.
     * [DONE_WITHOUT_EXPORT] codes are sent, when the user did some changes but do not export them.
     * [EXPORT_STARTED] when the the export is started.
     * [EXPORT_DONE] when the the export is done.
     */
    enum class Status {
        /**
         * Return code which indicates that editor was canceled by the user.
         */
        CANCELED,

        /**
         * Return code which indicates that editor was canceled by the system.
         */
        CANCELED_BY_SYSTEM,

        /**
         * Return code which indicates, that the editor is done without an export.
         */
        DONE_WITHOUT_EXPORT,

        /**
         * Return code which indicates that the editor is started the export process.
         */
        EXPORT_STARTED,

        /**
         * Return code which indicates that the export is done.
         */
        EXPORT_DONE
        ;
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ToUpdate

    /**
     * Broadcasts a media scan for the source and/or the result uri, selected by the bits of [flag].
     */
    @c
    @ToUpdate
    fun notifyGallery(
        flag: Int
    ) {
        // Flags are stored inverted, so callers combine them with `and`. For example, -2 and -3
        // gives -4, which inverts to 0x3 and selects both bits.
        val targeFlags = flag.inv() // invert the flags

        // Notify source if flag is set
        if (targeFlags and 0x1 != 0) {
            notifyUrlToGallery(sourceUri)
        }
        // Notify result if flag is set
        if (targeFlags and 0x2 != 0) {
            notifyUrlToGallery(resultUri)
        }
    }

    /**
     * This is computed once on first access, so later changes to either uri through Builder do not
     * update it.
     */
    val resultIsDifferentThanSource: Boolean by lazy {
        resultUri != sourceUri
    }

    /**
     * This reads the same cached value as resultIsDifferentThanSource.
     */
    @get:c
    val resultIsDifferentThenSource: Boolean
        get() = resultIsDifferentThanSource


    @c
    private fun notifyUrlToGallery(url: Uri?) {
        // A null uri sends no broadcast.
        if (url != null) {
            val uri = url
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            BRIVATIX.appContext.sendBroadcast(intent)
        }
    }

    companion object {
        //region: Notify Gallery
        @c
        const val UPDATE_SOURCE: Int = -2
        @c
        const val UPDATE_RESULT: Int = -3
        //endregion


        /**
         * Extra key. This extra is set to true if the intent is an Result of the photo editor.
         */
        const val IS_BRIVATIX_RESULT_EXTRA: String = "IS_BRIVATIX_RESULT"
    }
    class Builder @JvmOverloads constructor(
        /** The status to set */
        val status: Status,
        var intent: Intent = Intent()
    ) {
        val result: EditorSDKResult

        /**
         * The flag must be put on the intent before construction, otherwise the EditorSDKResult
         * constructor throws.
         */
        init {
            intent.putExtra(IS_BRIVATIX_RESULT_EXTRA, true)
            result = EditorSDKResult(intent).also {
                it.resultStatus = status
            }
        }

        fun setSourceUri(value: Uri?) {
            // A null value is ignored, so any uri already in the intent is kept rather than
            // cleared.
            if (value != null) {
                result.sourceUri = value
            }
        }

        fun setResultUri(value: Uri?) {
            if (value != null) {
                result.resultUri = value
            }
        }

        fun setSettingsList(value: SettingsList) {
            // settingsList caches this field on its first read, so values set after that read are
            // not seen through settingsList.
            result.settingsListField = value
        }


        fun setProduct(value: BRIVATIXProduct) {
            result.product = value
        }

        /**
         * Changes the status
         */
        fun changeStatus(status: Status) {
            result.resultStatus = status
        }
    }

    @c
    @Suppress("PropertyName")
    object LegacySupport {
        @JvmField
        val SOURCE_IMAGE_URI: String = "SOURCE_URI"
        @JvmField
        val RESULT_IMAGE_URI: String = "RESULT_URI"
        @JvmField
        val SETTINGS_LIST: String = "SETTINGS_LIST"
    }

    /**
     * This error is thrown when you try to create e [EditorSDKResult] from
     * an intent that did not contain Photo Editors extras.
     */
    class NotAnBrivatixResultException : RuntimeException("This intent is not an EditorSDKResult.")
}
