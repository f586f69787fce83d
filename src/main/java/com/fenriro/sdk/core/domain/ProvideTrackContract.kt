/*
 * Launches a caller-built Intent as an activity result contract and reads back a TrackData only
 * when the result is RESULT_OK. The companion packs the track type, last provided track and two
 * durations into a Bundle with createBundle and unpacks them with obtainParams, so both sides must
 * use these same private keys.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType

class ProvideTrackContract : ActivityResultContract<Intent, TrackData?>() {

    /**
     * The caller builds the whole Intent, usually carrying a Bundle from createBundle, and the
     * contract adds nothing to it.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): TrackData? {
        // Any other result code, such as a cancel, gives null even if the intent carries track
        // data, and an OK result without the extra also gives null.
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getParcelableExtra<TrackData>(EXTRA_RESULT_TRACK_DATA)
        } else {
            null
        }
    }

    data class Params(
        val type: TrackType,
        val lastProvidedTrackData: TrackData?,
        val minDuration: Long,
        val videoDuration: Long
    )

    companion object {
        private const val EXTRA_TRACK_TYPE = "EXTRA_TRACK_TYPE"
        private const val EXTRA_LAST_PROVIDED_TRACK = "EXTRA_LAST_PROVIDED_TRACK"
        private const val EXTRA_MIN_TRACK_DURATION_MS = "EXTRA_MIN_TRACK_DURATION_MS"
        private const val EXTRA_VIDEO_DURATION_MS = "EXTRA_VIDEO_DURATION_MS"

        /**
         * Public so the answering screen can put its chosen TrackData under this key.
         */
        const val EXTRA_RESULT_TRACK_DATA = "EXTRA_RESULT_TRACK_DATA"

        /**
         * A missing or mistyped type falls back to TrackType.TRACK and missing durations to 0, so
         * a Bundle without these keys still yields Params.
         */
        fun obtainParams(bundle: Bundle): Params {
            return Params(
                type = (bundle.getSerializable(EXTRA_TRACK_TYPE) as? TrackType) ?: TrackType.TRACK,
                lastProvidedTrackData = bundle.getParcelable(EXTRA_LAST_PROVIDED_TRACK),
                minDuration = bundle.getLong(EXTRA_MIN_TRACK_DURATION_MS, 0),
                videoDuration = bundle.getLong(EXTRA_VIDEO_DURATION_MS, 0)
            )
        }

        /**
         * The defaults differ from obtainParams: createBundle() with no arguments stores
         * TrackType.ALL, while a Bundle lacking that key reads back as TRACK.
         */
        fun createBundle(
            type: TrackType = TrackType.ALL,
            lastProvidedTrackData: TrackData? = null,
            minDuration: Long = 0,
            videoDuration: Long = 0
        ): Bundle = bundleOf(
            EXTRA_TRACK_TYPE to type,
            EXTRA_LAST_PROVIDED_TRACK to lastProvidedTrackData,
            EXTRA_MIN_TRACK_DURATION_MS to minDuration,
            EXTRA_VIDEO_DURATION_MS to videoDuration
        )
    }
}
