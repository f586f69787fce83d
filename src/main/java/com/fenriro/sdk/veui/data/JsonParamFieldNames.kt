/*
 * Converts editor session state to and from org.json objects, with one nested object per section,
 * each holding a public KEY string and its own field names. Every create function builds a
 * JSONObject from a Kotlin map. Every extract function reads the same fields back inside
 * runCatching, so a missing key, a wrong value type or an unknown enum name gives null (or, for
 * captions, a default) instead of an exception. Trimmer and Editor write the same per-source
 * layout and differ only in transitions. Aspect rebuilds its value by reflection from a stored
 * class name.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import androidx.core.net.toUri

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams

import java.util.UUID

import org.json.JSONObject

/**
 * JSON field names and helpers to read/write editor parameters
 */
object JsonParamFieldNames {

    /**
     * Stores the trimmer's video sources together with its list of transition strings.
     */
    object Trimmer {
        const val KEY = "trimmer"

        private const val FIELD_SOURCES = "sources"
        private const val FIELD_TRANSITIONS = "transitions"

        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Flattens one source into a map: URIs become strings, and the rotation and type enums
         * become their constant names, which the extract side reads back with valueOf.
         */
        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject() = mapOf(
            FIELD_SOURCE_URI to sourceUri.toString(),
            FIELD_SOURCE_FROM_MS to fromPositionMs,
            FIELD_SOURCES_TO_MS to toPositionMs,
            FIELD_DURATION_MS to durationMs,
            FIELD_SOURCES_ROTATION to rotation.name,
            FIELD_SOURCES_TYPE to type.name,
            FIELD_PIP_APPLIED to pipApplied,
            FIELD_ADDITIONAL_AUDIO_SOURCE_URI to additionalAudioSourceUri.toString(),
            FIELD_CONTAINS_AUDIO to containsAudio,
        )

        /**
         * JSONObject's map constructor wraps the nested source maps and the arrays, giving
         * {"sources":[{...},...],"transitions":[...]} with sources in list order.
         */
        fun createTrimmerSessionJsonObject(params: SerializableVideoParams) = JSONObject(
            mapOf(
                FIELD_SOURCES to params.sources.map { videoSource ->
                    videoSource.toJsonObject()
                }.toTypedArray(),
                FIELD_TRANSITIONS to params.transitions.toTypedArray(),
            )
        )

        /**
         * Returns null rather than a partial result: one source with a missing required key or an
         * unrecognised rotation or type name drops the whole session.
         */
        fun extractTrimmerSessionFromJson(trimmerJsonObject: JSONObject): SerializableVideoParams? {
            return runCatching {
                val sources = trimmerJsonObject.getJSONArray(FIELD_SOURCES).let { array ->
                    mutableListOf<SerializableVideoParams.SerializableVideoSourceParams>().apply {
                        repeat(array.length()) { index ->
                            val sourceJsonObject = array.getJSONObject(index)
                            // Backslashes are removed from the stored string before it is parsed
                            // as a URI.
                            val uri = sourceJsonObject.getString(FIELD_SOURCE_URI).replace("\\", "").toUri()
                            val fromPositionMs = sourceJsonObject.getLong(FIELD_SOURCE_FROM_MS)
                            val toPositionMs = sourceJsonObject.getLong(FIELD_SOURCES_TO_MS)
                            val durationMs = sourceJsonObject.getLong(FIELD_DURATION_MS)
                            val rotation = Rotation.valueOf(sourceJsonObject.getString(FIELD_SOURCES_ROTATION))
                            val type = VideoSourceType.valueOf(sourceJsonObject.getString(FIELD_SOURCES_TYPE))
                            // Optional and defaulting to false, so sources written without this
                            // flag still load.
                            val pipApplied = sourceJsonObject.optBoolean(FIELD_PIP_APPLIED, false)
                            // Also optional, because optString does not throw on a missing key;
                            // the value goes through the same backslash removal as the main URI.
                            val additionalAudioSourceUri = sourceJsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI)
                                .replace("\\", "")
                                .toUri()
                            // optBoolean without an explicit default also yields false when the
                            // key is absent or not a boolean.
                            val containsAudio = sourceJsonObject.optBoolean(FIELD_CONTAINS_AUDIO)

                            add(
                                SerializableVideoParams.SerializableVideoSourceParams(
                                    uri,
                                    fromPositionMs,
                                    toPositionMs,
                                    durationMs,
                                    rotation,
                                    type,
                                    pipApplied,
                                    additionalAudioSourceUri,
                                    containsAudio,
                                )
                            )
                        }
                    }
                }

                // Transition entries are kept as raw strings in array order, matching the order in
                // which create wrote them.
                val transitions = trimmerJsonObject.getJSONArray(FIELD_TRANSITIONS).let { array ->
                    mutableListOf<String>().apply {
                        repeat(array.length()) { index ->
                            add(array.getString(index))
                        }
                    }
                }

                SerializableVideoParams(sources, transitions)
            }.getOrNull()
        }
    }

    /**
     * Same per-source layout as Trimmer, but the editor session stores no transitions.
     */
    object Editor {
        const val KEY = "editor"

        private const val FIELD_SOURCES = "sources"
        const val FIELD_CAPTIONS_LOCATION = "captionsLocation"

        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject() = mapOf(
            FIELD_SOURCE_URI to sourceUri.toString(),
            FIELD_SOURCE_FROM_MS to fromPositionMs,
            FIELD_SOURCES_TO_MS to toPositionMs,
            FIELD_DURATION_MS to durationMs,
            FIELD_SOURCES_ROTATION to rotation.name,
            FIELD_SOURCES_TYPE to type.name,
            FIELD_PIP_APPLIED to pipApplied,
            FIELD_ADDITIONAL_AUDIO_SOURCE_URI to additionalAudioSourceUri.toString(),
            FIELD_CONTAINS_AUDIO to containsAudio,
        )

        fun createEditorSessionJsonObject(params: SerializableVideoParams): JSONObject {
            return JSONObject(
                mapOf(
                    FIELD_SOURCES to params.sources.map { videoSource ->
                        videoSource.toJsonObject()
                    }.toTypedArray()
                )
            )
        }

        /**
         * Mirrors the trimmer extract field by field, and a failure in any source makes the whole
         * result null.
         */
        fun extractEditorSessionFromJson(editorJsonObject: JSONObject): SerializableVideoParams? {
            return runCatching {
                val sources = editorJsonObject.getJSONArray(FIELD_SOURCES).let { array ->
                    mutableListOf<SerializableVideoParams.SerializableVideoSourceParams>().apply {
                        repeat(array.length()) { index ->
                            val sourceJsonObject = array.getJSONObject(index)
                            val uri = sourceJsonObject.getString(FIELD_SOURCE_URI).replace("\\", "").toUri()
                            val fromPositionMs = sourceJsonObject.getLong(FIELD_SOURCE_FROM_MS)
                            val toPositionMs = sourceJsonObject.getLong(FIELD_SOURCES_TO_MS)
                            val durationMs = sourceJsonObject.getLong(FIELD_DURATION_MS)
                            val rotation = Rotation.valueOf(sourceJsonObject.getString(FIELD_SOURCES_ROTATION))
                            val type = VideoSourceType.valueOf(sourceJsonObject.getString(FIELD_SOURCES_TYPE))
                            val pipApplied = sourceJsonObject.optBoolean(FIELD_PIP_APPLIED, false)
                            val additionalAudioSourceUri = sourceJsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI)
                                .replace("\\", "")
                                .toUri()
                            val containsAudio = sourceJsonObject.optBoolean(FIELD_CONTAINS_AUDIO)

                            add(
                                SerializableVideoParams.SerializableVideoSourceParams(
                                    uri,
                                    fromPositionMs,
                                    toPositionMs,
                                    durationMs,
                                    rotation,
                                    type,
                                    pipApplied,
                                    additionalAudioSourceUri,
                                    containsAudio,
                                )
                            )
                        }
                    }
                }
                // Because transitions are never written for the editor, they always come back as
                // an empty list.
                SerializableVideoParams(sources, emptyList())
            }.getOrNull()
        }
    }

    object CaptionsMetadata {
        const val KEY = "captionsMetadata"

        private const val CAPTIONS_LANGUAGE = "captions_language"

        /**
         * Stores the language's toString(). The extract side parses it with valueOf, so it loads
         * only while toString returns the constant name.
         */
        fun createCaptionsMetadataJsonObject(captionsLanguage: CaptionsLanguage) =
            JSONObject(mapOf(CAPTIONS_LANGUAGE to captionsLanguage.toString()))

        /**
         * Falls back to ENGLISH when the key is missing or names no known language, so this never
         * returns null.
         */
        fun extractFromJson(jsonObject: JSONObject) =
            runCatching { CaptionsLanguage.valueOf(jsonObject.getString(CAPTIONS_LANGUAGE)) }.getOrNull()
                ?: CaptionsLanguage.ENGLISH
    }

    object Aspect {

        const val KEY = "aspect"

        private const val FIELD_ASPECT = "aspect"
        private const val FIELD_CLASS_NAME = "class_name"

        /**
         * A null aspect is written as an empty object. Extract turns that back into null because
         * getString on the class-name field then throws.
         */
        fun createAspectJsonObject(aspect: AspectSettings?) = JSONObject(
            if (aspect != null) mapOf(
                FIELD_ASPECT to aspect.aspectRatio.aspect,
                FIELD_CLASS_NAME to aspect.javaClass.name,
            ) else emptyMap()
        )

        /**
         * Rebuilds the AspectSettings subtype named by class_name through Kotlin reflection.
         * Returns null if the class can't be loaded, built or cast.
         */
        fun extractAspectFromJson(jsonObject: JSONObject): AspectSettings? {
            return runCatching {
                // Any class name that cannot be loaded makes forName throw, and runCatching turns
                // that into null.
                val cls = Class.forName(jsonObject.getString(FIELD_CLASS_NAME)).kotlin

                // check if kotlin object instance
                cls.objectInstance?.let { it as AspectSettings } ?: run {

                    // try to find constructor with one parameter of type `AspectRatio`
                    val aspectRatioConstructor = cls.constructors.firstOrNull {
                        // Only the type of the first parameter is checked. The matching
                        // constructor is then called with the AspectRatio as its only argument.
                        it.parameters.firstOrNull()?.type?.classifier == AspectRatio::class
                    }
                    // Order matters: a Kotlin object instance wins first, then a constructor
                    // taking AspectRatio, and only then a no-argument constructor.
                    if (aspectRatioConstructor != null) {
                        // The stored double, for example 0.5625, is wrapped in a new AspectRatio
                        // before the call, so the value written by create comes back unchanged.
                        aspectRatioConstructor.call(AspectRatio(jsonObject.getDouble(FIELD_ASPECT))) as AspectSettings
                    } else {
                        // try to find constructor with no parameters
                        cls.constructors.firstOrNull { it.parameters.isEmpty() }?.let { it.call() as AspectSettings }
                    }
                }
            }.getOrNull()
        }
    }

    object VideoVolume {
        const val KEY = "volume"

        private const val FIELD_VOLUME = "volume"

        fun createJsonObject(volume: Float) = JSONObject(mapOf(FIELD_VOLUME to volume))

        /**
         * Null when the volume key is absent or when getFloat cannot read its value.
         */
        fun extractFromJson(jsonObject: JSONObject): Float? {
            return runCatching { jsonObject.getFloat(FIELD_VOLUME) }.getOrNull()
        }
    }

    /**
     * Uses the same layout as VideoVolume under its own KEY, so both volumes can be stored side by
     * side.
     */
    object AdditionalSourceVolume {
        const val KEY = "additionalVolume"

        private const val FIELD_VOLUME = "volume"

        fun createJsonObject(volume: Float) = JSONObject(mapOf(FIELD_VOLUME to volume))

        fun extractFromJson(jsonObject: JSONObject): Float? {
            return runCatching { jsonObject.getFloat(FIELD_VOLUME) }.getOrNull()
        }
    }

    object MaxCameraVideoDuration {
        const val KEY = "maxCameraVideoDuration"

        private const val FIELD_MAX_CAMERA_VIDEO_DURATION = "maxCameraVideoDuration"

        fun createJsonObject(maxCameraVideoDuration: Long) =
            JSONObject(mapOf(FIELD_MAX_CAMERA_VIDEO_DURATION to maxCameraVideoDuration))

        /**
         * Null when the key is absent or its value cannot be read as a long.
         */
        fun extractFromJson(jsonObject: JSONObject): Long? {
            return runCatching { jsonObject.getLong(FIELD_MAX_CAMERA_VIDEO_DURATION) }.getOrNull()
        }
    }

    object Color {
        const val KEY = "colorOnVideo"

        private const val FIELD_TITLE = "title"

        /**
         * Only the title is persisted, so extract rebuilds SerializableColorParams from the title
         * alone.
         */
        fun createColorJsonObject(color: SerializableColorParams) = JSONObject(mapOf(FIELD_TITLE to color.title))

        fun extractColorFromJson(jsonObject: JSONObject): SerializableColorParams? {
            return runCatching {
                SerializableColorParams(title = jsonObject.getString(FIELD_TITLE))
            }.getOrNull()
        }
    }

    object CameraTrack {
        const val KEY = "cameraTrack"
        private const val FIELD_ID = "id"
        private const val FIELD_TITLE = "title"
        private const val FIELD_ARTIST = "artist"
        private const val FIELD_URI = "localUri"
        private const val FIELD_FROM_MS = "fromMS"
        private const val FIELD_TO_MS = "toMs"

        /**
         * The id, the URI and the from and to positions are all written as strings rather than as
         * numbers.
         */
        fun createCameraTrackObject(trackData: SerializableCameraTrackParams) = JSONObject(
            mapOf(
                FIELD_ID to trackData.id.toString(),
                FIELD_TITLE to trackData.title,
                FIELD_ARTIST to trackData.artist,
                FIELD_URI to trackData.localUri.toString(),
                FIELD_FROM_MS to trackData.fromMs.toString(),
                FIELD_TO_MS to trackData.toMs.toString()
            )
        )

        /**
         * optLong converts the stored position strings back, for example "1500" to 1500, and gives
         * 0 when a key is missing. An id that is not a valid UUID string makes the whole result
         * null.
         */
        fun extractCameraTrackFromJson(jsonObject: JSONObject): SerializableCameraTrackParams? {
            return runCatching {
                SerializableCameraTrackParams(
                    id = UUID.fromString(jsonObject.getString(FIELD_ID)),
                    title = jsonObject.getString(FIELD_TITLE),
                    artist = jsonObject.getStringOrNull(FIELD_ARTIST),
                    localUri = Uri.parse(jsonObject.getString(FIELD_URI)),
                    fromMs = jsonObject.optLong(FIELD_FROM_MS, 0),
                    toMs = jsonObject.optLong(FIELD_TO_MS, 0),
                )
            }.getOrNull()
        }
    }

    object EntryPoint {
        const val KEY = "entryPoint"
        private const val FIELD_ENTRY_POINT = "name"

        fun createEntryPointJsonObject(entryPoint: String) = JSONObject(mapOf(FIELD_ENTRY_POINT to entryPoint))

        /**
         * Null when the name key is missing.
         */
        fun extractEntryPointFromJson(jsonObject: JSONObject): String? {
            return runCatching {
                jsonObject.getString(FIELD_ENTRY_POINT)
            }.getOrNull()
        }
    }
}
