/*
 * Converts a list of drafts and a current index to and from a JSON object with org.json. Each
 * draft is written as a flat object, and its parent is stored only as the parent's creation
 * timestamp. Reading first parses every draft, then links parents by timestamp in a second pass.
 * If anything fails to parse, it falls back to an empty result.
 */
package com.fenriro.sdk.ve.flow.session

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ext.getLongOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

internal class SerializableDrafts(
    val currentIndex: Int,
    val available: List<Draft>,
) {
    companion object {
        private const val FIELD_CURRENT_INDEX = "current"
        private const val ARRAY_AVAILABLE_DRAFTS = "available"
        private const val DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE = 0
        private const val DRAFT_DURATION_MS_DEFAULT_VALUE = 0L

        private const val FIELD_DRAFT_PREVIEW_URI = "preview"
        private const val FIELD_DRAFT_PREVIEW_ROTATION = "preview_rotation"
        private const val FIELD_DRAFT_CREATION_MS = "created_at"
        private const val FIELD_DRAFT_DIR = "dir"
        private const val FIELD_DRAFT_PARENT_CREATION_MS = "parent"
        private const val FIELD_DRAFT_SAME_DAY_INDEX = "sameDayIndex"
        private const val FIELD_DRAFT_DURATION_MS = "duration"

        /**
         * Reads one draft and leaves its parent null. A missing same-day index or duration is
         * logged and set to 0, and a missing rotation becomes ROTATION_0. A missing preview,
         * creation time or dir, or an unknown rotation name, throws, and fromJson catches it.
         */
        private fun JSONObject.getDraft(): Draft {
            val name = if (has(FIELD_DRAFT_SAME_DAY_INDEX)) {
                getInt(FIELD_DRAFT_SAME_DAY_INDEX)
            } else {
                Log.w(
                    "DraftManager",
                    "Missing property = $FIELD_DRAFT_SAME_DAY_INDEX. Set default = $DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE"
                )
                DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE
            }

            val preview = run {
                val previewUri = Uri.parse(getString(FIELD_DRAFT_PREVIEW_URI))
                val rotation = Rotation.valueOf(
                    optString(FIELD_DRAFT_PREVIEW_ROTATION, Rotation.ROTATION_0.name)
                )
                Draft.Preview(previewUri, rotation)
            }
            val creationTimestamp = getLong(FIELD_DRAFT_CREATION_MS)
            val projectDir = File(getString(FIELD_DRAFT_DIR))
            val durationMs = if (has(FIELD_DRAFT_DURATION_MS)) {
                getLong(FIELD_DRAFT_DURATION_MS)
            } else {
                Log.w(
                    "DraftManager",
                    "Missing property = $FIELD_DRAFT_DURATION_MS. Set default = $DRAFT_DURATION_MS_DEFAULT_VALUE"
                )
                DRAFT_DURATION_MS_DEFAULT_VALUE
            }
            return Draft(
                name,
                creationTimestamp,
                preview,
                projectDir,
                durationMs,
                null
            )
        }

        /**
         * Writes the parent as its creation timestamp, so fromJson can rebuild the link without
         * nesting objects.
         */
        private fun Draft.createDraftObject(): JSONObject = JSONObject(
            mapOf(
                FIELD_DRAFT_SAME_DAY_INDEX to sameDayIndex,
                FIELD_DRAFT_PREVIEW_URI to preview.uri.toString(),
                FIELD_DRAFT_PREVIEW_ROTATION to preview.rotation.name,
                FIELD_DRAFT_CREATION_MS to creationTimestampMs,
                FIELD_DRAFT_DIR to dir.absolutePath,
                FIELD_DRAFT_DURATION_MS to durationMs,
                FIELD_DRAFT_PARENT_CREATION_MS to parent?.creationTimestampMs
            )
        )

        /**
         * Keeps available in list order and writes currentIndex unchanged.
         */
        fun toJson(drafts: SerializableDrafts): JSONObject = JSONObject(
            mapOf(
                FIELD_CURRENT_INDEX to drafts.currentIndex,
                ARRAY_AVAILABLE_DRAFTS to JSONArray().apply {
                    drafts.available.forEach { put(it.createDraftObject()) }
                }
            )
        )

        /**
         * Any exception, even from one bad entry, makes the whole result empty with currentIndex
         * -1.
         */
        fun fromJson(json: JSONObject): SerializableDrafts = runCatching {
            // Keyed by creation timestamp in array order; a later entry with the same timestamp
            // replaces the earlier one but keeps its position.
            val draftsMap = LinkedHashMap<Long, Draft>()
            val array = json.getJSONArray(ARRAY_AVAILABLE_DRAFTS)
            for (i in 0 until array.length()) {
                array.getJSONObject(i).run {
                    val draft = getDraft()
                    draftsMap[draft.creationTimestampMs] = draft
                }
            }
            // Parents are read in a second pass and linked once every draft is known
            val parentTimestamps = HashMap<Long, Long?>()
            for (i in 0 until array.length()) {
                array.getJSONObject(i).run {
                    val creationTimestampMs = getLong(FIELD_DRAFT_CREATION_MS)
                    val parentTimestampMs = getLongOrNull(FIELD_DRAFT_PARENT_CREATION_MS)
                    parentTimestamps[creationTimestampMs] = parentTimestampMs
                }
            }
            val resolved = HashMap<Long, Draft>()
            val resolving = HashSet<Long>()
            // Memoized recursion that rebuilds each draft with its resolved parent. A parent
            // already in resolving is taken from draftsMap without recursing, which ends cycles.
            // For example, with A→B→A, resolve(A) recurses into B; B's parent A is in resolving,
            // so B gets the unlinked A, and A then gets that B. A parent timestamp with no
            // matching draft gives null.
            fun resolve(timestampMs: Long): Draft = resolved[timestampMs] ?: run {
                resolving += timestampMs
                val parentTimestampMs = parentTimestamps[timestampMs]
                val parent = if (parentTimestampMs != null && parentTimestampMs in resolving) {
                    draftsMap[parentTimestampMs]
                } else {
                    parentTimestampMs?.takeIf { it in draftsMap }?.let { resolve(it) }
                }
                draftsMap.getValue(timestampMs).copy(parent = parent).also { resolved[timestampMs] = it }
            }
            // Iterates a copy of the keys while each value is replaced by its linked version,
            // which keeps the order.
            for (key in draftsMap.keys.toList()) {
                draftsMap[key] = resolve(key)
            }
            SerializableDrafts(
                currentIndex = json.getInt(FIELD_CURRENT_INDEX),
                available = draftsMap.values.toList()
            )
        }.getOrElse {
            SerializableDrafts(
                currentIndex = -1,
                available = emptyList()
            )
        }
    }
}
