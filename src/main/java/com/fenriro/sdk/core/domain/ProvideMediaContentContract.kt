/*
 * Activity result contract for a media picker. The caller supplies a ready Intent, and the result
 * is read back as a list of Uris. The companion writes request options into a Bundle with
 * createBundle, and the picker side reads them back through obtainParams into Params. Both sides
 * must use the same private keys, and the two public extra names are shared with whoever builds
 * the intent and the result.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf

import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.media.MediaType

class ProvideMediaContentContract : ActivityResultContract<Intent, List<Uri>?>() {

    /**
     * The input Intent is launched as-is, so the caller must already have attached the request
     * extras.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? =
        when (resultCode) {
            // A missing result extra yields null. Any code other than RESULT_OK, including
            // cancellation, also yields null.
            Activity.RESULT_OK -> intent?.getParcelableArrayListExtra<Uri>(EXTRA_MEDIA_CONTENT_RESULT)?.toList()
            else -> null
        }

    companion object {
        const val EXTRA_MEDIA_CONTENT_REQUEST = "EXTRA_MEDIA_CONTENT_REQUEST"
        const val EXTRA_MEDIA_CONTENT_RESULT = "EXTRA_MEDIA_CONTENT_RESULT"
        private const val EXTRA_MEDIA_REQUEST_MODE = "EXTRA_MEDIA_REQUEST_MODE"
        private const val EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE"
        private const val EXTRA_MEDIA_DATA_MAX_COUNT = "EXTRA_MEDIA_DATA_MAX_COUNT"
        private const val EXTRA_MEDIA_DATA_MIN_COUNT = "EXTRA_MEDIA_DATA_MIN_COUNT"
        private const val EXTRA_MEDIA_SUPPORTED_FORMATS = "EXTRA_MEDIA_SUPPORTED_FORMATS"
        const val DEFAULT_MIN_ITEMS_COUNT = 1

        /**
         * Defaults allow every MediaType and exactly one item (min and max both 1), with picture
         * and video formats merged into one set.
         */
        fun createBundle(
            mode: OpenGalleryMode,
            types: List<MediaType> = MediaType.values().toList(),
            maxCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            minCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            supportedFormats: Set<String> = SupportedMediaResourceType.PICTURE.supportedFormats +
                SupportedMediaResourceType.VIDEO.supportedFormats
        ): Bundle = bundleOf(
            EXTRA_MEDIA_REQUEST_MODE to mode,
            EXTRA_MEDIA_TYPE to types,
            EXTRA_MEDIA_DATA_MAX_COUNT to maxCount,
            EXTRA_MEDIA_DATA_MIN_COUNT to minCount,
            EXTRA_MEDIA_SUPPORTED_FORMATS to supportedFormats,
        )

        /**
         * Missing counts default to 1. For example, max 1 with min 3 throws
         * IllegalArgumentException. A missing or wrongly typed mode makes the cast throw, while
         * missing types or formats become empty lists.
         */
        fun obtainParams(bundle: Bundle): Params {
            val minCount = bundle.getInt(EXTRA_MEDIA_DATA_MIN_COUNT, DEFAULT_MIN_ITEMS_COUNT)
            val maxCount = bundle.getInt(EXTRA_MEDIA_DATA_MAX_COUNT, DEFAULT_MIN_ITEMS_COUNT)
            if (maxCount < minCount) throw IllegalArgumentException("Wrong params on media request. maxCount must be more or equal to minCount")
            return Params(
                mode = bundle.getSerializable(EXTRA_MEDIA_REQUEST_MODE) as OpenGalleryMode,
                types = (bundle.getSerializable(EXTRA_MEDIA_TYPE) as? List<MediaType>)
                    .orEmpty(),
                maxCount = maxCount,
                minCount = minCount,
                // createBundle stores the formats as a Set, so accept any collection
                supportedFormats = (bundle.getSerializable(EXTRA_MEDIA_SUPPORTED_FORMATS) as? Collection<String>)?.toList().orEmpty()
            )
        }
    }

    /**
     * Picker request options as decoded by obtainParams, with maxCount never below minCount.
     */
    data class Params(
        val mode: OpenGalleryMode,
        val types: List<MediaType>,
        val maxCount: Int,
        val minCount: Int,
        val supportedFormats: List<String>
    )
}
