/*
 * Converts camera recording entries to and from org.json objects kept under the cameraRecordings
 * array of a session JSON. Writing builds each object from a map of its fields. Reading fills
 * missing fields with defaults and drops entries without a recording uri. Helpers collect effects
 * from an existing array, add to it and remove from it; they change that array in place and return
 * it.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

object CoreSessionJsonSerializer {

    object CameraRecordings {

        const val KEY = "cameraRecordings"
        private const val FIELD_RECORDING_URI = "uri"
        private const val FIELD_EFFECTS = "effects"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_TYPE = "type"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additionalAudioSourceUri"

        private fun SerializableCameraRecording.toJsonObject(): JSONObject {
            val jo = mutableMapOf<String, Any>().apply {
                put(FIELD_RECORDING_URI, uri)
                put(FIELD_EFFECTS, effects)
                put(FIELD_PIP_APPLIED, pipApplied)
                put(FIELD_TYPE, type.name)
                put(FIELD_CONTAINS_AUDIO, containsAudio)
                put(FIELD_ADDITIONAL_AUDIO_SOURCE_URI, additionalAudioSourceUri.toString())
            }

            return JSONObject(jo)
        }

        private fun extractCameraRecording(obj: JSONObject): SerializableCameraRecording? {
            val uriStr = obj.optString(FIELD_RECORDING_URI, "")
            val pipApplied = obj.optBoolean(FIELD_PIP_APPLIED, false)
            val typeName = obj.optString(FIELD_TYPE, "")
            // Unknown or missing type names fall back to CAMERA.
            val type = VideoSourceType.fromName(typeName) ?: VideoSourceType.CAMERA
            val jsonEffects = obj.optJSONArray(FIELD_EFFECTS)
            // Non-string and empty effect entries are dropped, for example ["a", 5, ""] gives
            // ["a"].
            val effects = jsonEffects?.let { arr ->
                sequence {
                    for (index in 0 until arr.length()) {
                        yield(arr[index])
                    }
                }.map { it as? String ?: "" }
                    .filter { it.isNotEmpty() }
                    .toList()
            } ?: emptyList()
            // A missing containsAudio field defaults to true.
            val containsAudio = obj.optBoolean(FIELD_CONTAINS_AUDIO, true)
            val uriStrAdditionalAudio = obj.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI, "")
            val additionalAudioSourceUri = if (uriStrAdditionalAudio.isEmpty()){
                Uri.EMPTY
            }else{
                Uri.parse(uriStrAdditionalAudio)
            }

            // An entry without a recording uri returns null, and deserializeList skips it.
            return if (uriStr.isNotEmpty()) {
                SerializableCameraRecording(
                    uri = uriStr,
                    effects = effects,
                    pipApplied = pipApplied,
                    type = type,
                    containsAudio = containsAudio,
                    additionalAudioSourceUri = additionalAudioSourceUri
                )
            } else {
                null
            }
        }

        /**
         * A missing array gives an empty list; getJSONObject throws if an element is not an
         * object.
         */
        fun deserializeList(rootJson: JSONObject): List<SerializableCameraRecording> =
            rootJson.optJSONArray(KEY)?.let { arr ->
                sequence {
                    for (index in 0 until arr.length()) {
                        yield(arr.getJSONObject(index))
                    }
                }.mapNotNull { extractCameraRecording(it) }
                    .toList()
            } ?: emptyList()

        /**
         * Starts a new array that holds only this recording.
         */
        fun createCameraRecordingsJsonArray(params: SerializableCameraRecording): JSONArray =
            JSONArray(listOf(params.toJsonObject()))

        /**
         * Effects are taken as stored, without the empty-string filter used when deserializing,
         * and duplicates across recordings are kept in order.
         */
        fun getCameraEffects(recordings: JSONArray) : List<String> {
            val effects = mutableListOf<String>()
            for (i in 0 until recordings.length()) {
                val recording = recordings.getJSONObject(i)

                recording.optJSONArray(FIELD_EFFECTS)?.let { effectsArr ->
                    for (effectIndex in 0 until effectsArr.length()) {
                        effects.add(effectsArr.getString(effectIndex))
                    }
                }
            }
            return effects
        }

        /**
         * Appends to the given array and returns that same instance.
         */
        fun addCameraRecordingToJsonArray(recordings: JSONArray, params: SerializableCameraRecording): JSONArray {
            recordings.put(params.toJsonObject())
            return recordings
        }

        /**
         * Removes only the first recording whose uri matches; the break is needed because remove
         * shifts the later indices down.
         */
        fun removeCameraRecordingFromJsonArray(recordings: JSONArray, uri: String): JSONArray {
            for (i in 0 until recordings.length()) {
                if (recordings.getJSONObject(i).optString(FIELD_RECORDING_URI) == uri) {
                    recordings.remove(i)
                    break
                }
            }

            return recordings
        }
    }
}
