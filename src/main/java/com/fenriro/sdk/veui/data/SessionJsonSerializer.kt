/*
 * Stores an editing session as one JSON object in a file and reads pieces of it back, one
 * top-level key per concern, such as "volume", "musicOnVideo", "cameraRecordings" or "editor".
 * Every write is a read-modify-write: invokeSynchronized takes the shared semaphore and parses the
 * current file, a block changes only its own keys, and writeIntoFile saves the whole object
 * through a temporary file. Reads go through syncConvertToJsonObject under the same semaphore, so
 * a read never sees a write half done. Failures are logged, not thrown: a failed write leaves the
 * file as it was, and an unreadable file reads as an empty object, so getters return null, empty
 * lists or defaults.
 */
package com.fenriro.sdk.veui.data

import android.util.Log
import androidx.annotation.WorkerThread
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.util.concurrent.Semaphore

object SessionJsonSerializer {

    const val TAG = "SessionJsonSerializer"

    /**
     * The bundle written by serializeEditorEffects and returned by deserializeEditorEffects. On
     * write, objectEffects is split into the "textOnVideo", "gifOnVideo" and "pixelateOnVideo"
     * arrays by subtype, and any other subtype is not stored; on read those three arrays are
     * joined back in text, sticker, blur order.
     */
    data class SerializedEditorEffects(
        val color: SerializableColorParams?,
        val videoVolume: Float,
        val additionalSourceVolume: Float,
        val musicEffects: List<SerializableMusicEffectParams>,
        val objectEffects: List<SerializableObjectEffectParams>,
        val visualEffects: List<SerializableTimedEffectParams>,
        val autoCutEffects: SerializableAutoCutEffectsParams
    )

    /**
     * SessionJsonSerializer is thread safe singleton class so it's ok to use global Semaphore.
     * jsonFileSemaphore will guarantee that only one thread at a time will read or write to file.
     */
    private val jsonFileSemaphore = Semaphore(1)

    private inline fun <reified T> putTypedEffect(
        jsonObject: JSONObject,
        effects: Iterable<SerializableEffectParams>,
        tag: String,
        objectMapper: (params: T) -> JSONObject
    ) {
        val array = JSONArray()
        effects.filterIsInstance<T>().forEach { array.put(objectMapper(it)) }
        jsonObject.put(tag, array)
    }

    /**
     * With org.json, putting a null value removes the key, which clearCameraRecordings and
     * serializeCaptionsLocation rely on to delete entries.
     */
    internal fun putValue(jsonObject: JSONObject, key: String, value: Any?) {
        jsonObject.put(key, value)
    }

    /**
     * Parses the whole session file under the semaphore; the deserialize methods each call it once
     * and pick their key from the result.
     */
    @WorkerThread
    private fun syncConvertToJsonObject(file: File): JSONObject {
        // The permit is taken before the try, so if acquire is interrupted the exception
        // propagates and the finally block never releases a permit that was not taken.
        jsonFileSemaphore.acquire()
        try {
            // A missing or zero-length file yields an empty object without parsing, so a fresh
            // session reads as "nothing stored".
            return if (file.exists() && file.length() > 0) {
                JSONObject(file.readText())
            } else JSONObject()
        } catch (e: JSONException) {
            // Malformed JSON is logged and execution falls through to the empty object below;
            // other exceptions, such as an IOException from readText, are not caught and reach the
            // caller after the permit is released.
            Log.w(TAG, e)
        } finally {
            jsonFileSemaphore.release()
        }
        return JSONObject()
    }

    /**
     * Replaces one top-level key and keeps every other key already in the file, because the whole
     * object is re-read and rewritten under one lock.
     */
    private fun syncSerialize(source: File, key: String, value: Any?) {
        invokeSynchronized(source) {
            val jsonObject = it
            putValue(jsonObject, key, value)
            writeIntoFile(source, jsonObject)
        }
    }

    /**
     * Inserts or replaces a single effect inside the array stored under key, matching by uuid.
     * Example: stored [A(uuid1), B(uuid2)] and a new B'(uuid2) gives [A, B']; a new C(uuid3) gives
     * [A, B, C]. A missing array is treated as empty.
     */
    private fun <T : SerializableObjectEffectParams> updateObjectEffect(
        jsonObject: JSONObject,
        objectEffectParams: T,
        key: String,
        createJson: (T) -> JSONObject,
        extractList: (JSONArray) -> List<T>
    ) {
        val jsonArray = jsonObject.optJSONArray(key) ?: JSONArray()

        val objectEffectList = extractList(jsonArray).toMutableList()
        // Only the first entry with the same uuid is replaced; any later duplicates stay as they
        // are.
        val indexToReplace = objectEffectList.indexOfFirst { it.uuid == objectEffectParams.uuid }
        if (indexToReplace >= 0) {
            objectEffectList[indexToReplace] = objectEffectParams
        } else {
            objectEffectList.add(objectEffectParams)
        }

        // The array is rebuilt from the extracted list, so every stored entry is re-encoded
        // through extractList and createJson, and anything extractList does not return is dropped.
        val updatedJsonArray = JSONArray()
        objectEffectList.forEach { updatedJsonArray.put(createJson(it)) }

        jsonObject.put(key, updatedJsonArray)
    }

    /**
     * Overwrites the session file with the formatted json
     */
    @WorkerThread
    internal fun writeIntoFile(
        sessionFile: File,
        jsonNode: JSONObject // Json that we are going to flush into file
    ) {
        // One fixed temporary name per session file, for example "session.json" gives
        // "session.json.tmp". Within this object writeIntoFile runs only inside invokeSynchronized
        // blocks, so two writers never use this temporary file at the same time.
        val tmpFile = File(sessionFile.path + ".tmp")
        try {
            //Filling file with json string
            RandomAccessFile(tmpFile, "rw").use {
                // Truncating first is required because the temporary file can hold leftover bytes
                // that would make it unparseable. The session file is replaced only after the
                // whole JSON is written, so a failed write leaves the previous session in place.
                it.setLength(0) //clear file
                // Pretty-printed with an indent of 2 spaces; the bytes are UTF-8, which matches
                // the default charset of readText on the read side.
                val session = jsonNode.toString(2)
                val sessionJsonByteArray = session.toByteArray(StandardCharsets.UTF_8)
                if (!it.tryToWriteBytes(sessionJsonByteArray)) throw IOException("Can not write session")
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException to reach the cleanup below.
            if (!tmpFile.renameTo(sessionFile)) throw IOException("Can not replace session file")

        } catch (e: IOException) {
            tmpFile.delete()
            // Nothing is rethrown, so callers cannot tell that the write failed; only this log
            // entry records it.
            Log.e(TAG, "Can not serialize session", e)
        }
    }

    /**
     * Runs block with the parsed file while holding the single permit; every mutating method here
     * passes a block that ends in writeIntoFile. The semaphore is not reentrant, so block must not
     * call any other method of this object that takes it, or the thread waits forever. Any
     * exception from parsing or from block is logged and swallowed, and if it happens before
     * writeIntoFile the file is not changed.
     */
    @WorkerThread
    private fun invokeSynchronized(file: File, block: (jsonObject: JSONObject) -> Unit) {
        var acquired = false
        try {
            jsonFileSemaphore.acquire()
            // The flag makes the finally block release only a permit that was actually acquired,
            // so an interrupted acquire does not add an extra permit.
            acquired = true
            block(file.convertToJsonObject())
        } catch (e: Exception) {
            Log.w(TAG, e)
        } finally {
            if (acquired) jsonFileSemaphore.release()
        }
    }

    /**
     * Stores the entry point under "entryPoint", replacing any earlier value.
     */
    fun serializeEntryPoint(dest: File, entryPoint: String) {
        val json = JsonParamFieldNames.EntryPoint.createEntryPointJsonObject(entryPoint)
        syncSerialize(dest, "entryPoint", json)
    }

    /**
     * effectsBuilder runs while the semaphore is held, so it sees no concurrent write but must not
     * call back into this object. If it throws, the exception is logged and nothing is written.
     */
    fun serializeMusicEffects(dest: File, effectsBuilder: () -> Iterable<SerializableMusicEffectParams>) {
        invokeSynchronized(dest) {
            val jsonObject = it
            val musicEffects = effectsBuilder()

            // Music effects
            val musicOnVideoEffects = JSONArray()
            musicEffects.forEach { musicEffect ->
                musicOnVideoEffects.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(musicEffect))
            }
            jsonObject.put("musicOnVideo", musicOnVideoEffects)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Same result as the builder overload, but effects is built by the caller before the lock is
     * taken. The whole "musicOnVideo" array is replaced, so an empty iterable clears all stored
     * music.
     */
    fun serializeMusicEffects(dest: File, effects: Iterable<SerializableMusicEffectParams>) {
        invokeSynchronized(dest) {
            val jsonObject = it

            // Music effects
            val musicOnVideoEffects = JSONArray()
            effects.forEach { musicEffect ->
                musicOnVideoEffects.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(musicEffect))
            }
            jsonObject.put("musicOnVideo", musicOnVideoEffects)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Replaces the text, sticker and blur arrays as a set; an empty iterable clears all three.
     * effects is walked once per type, so it must be iterable more than once, and subtypes other
     * than these three are not stored.
     */
    fun serializeObjectEffects(dest: File, effects: Iterable<SerializableObjectEffectParams>) {
        invokeSynchronized(dest) {
            val jsonObject = it

            // Text effects
            val textOnVideoEffects = JSONArray()
            effects.filterIsInstance<SerializableObjectEffectParams.Text>()
                .forEach { textEffect ->
                    textOnVideoEffects.put(SerializableObjectEffect.Text.createTextEffectJsonObject(textEffect))
                }
            jsonObject.put("textOnVideo", textOnVideoEffects)

            // Sticker effects
            val stickerOnVideoEffects = JSONArray()
            effects.filterIsInstance<SerializableObjectEffectParams.Sticker>()
                .forEach { stickerEffect ->
                    stickerOnVideoEffects.put(SerializableObjectEffect.Sticker.createStickerEffectJsonObject(stickerEffect))
                }
            jsonObject.put("gifOnVideo", stickerOnVideoEffects)

            // Blur effects
            val blurOnVideoEffects = JSONArray()
            effects.filterIsInstance<SerializableObjectEffectParams.Blur>()
                .forEach { blurEffect ->
                    blurOnVideoEffects.put(SerializableObjectEffect.Blur.createBlurEffectJsonObject(blurEffect))
                }
            jsonObject.put("pixelateOnVideo", blurOnVideoEffects)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Upserts a single object effect into the array for its subtype through updateObjectEffect,
     * leaving the other arrays and the other entries untouched.
     */
    fun serializeObjectEffect(dest: File, effect: SerializableObjectEffectParams) {
        invokeSynchronized(dest) {
            val jsonObject = it

            when (effect) {
                is SerializableObjectEffectParams.Text -> updateObjectEffect(
                    jsonObject = jsonObject,
                    objectEffectParams = effect,
                    key = "textOnVideo",
                    createJson = SerializableObjectEffect.Text::createTextEffectJsonObject,
                    extractList = SerializableObjectEffect.Text::extractTextEffects
                )
                is SerializableObjectEffectParams.Sticker -> updateObjectEffect(
                    jsonObject = jsonObject,
                    objectEffectParams = effect,
                    key = "gifOnVideo",
                    createJson = SerializableObjectEffect.Sticker::createStickerEffectJsonObject,
                    extractList = SerializableObjectEffect.Sticker::extractStickerEffects
                )
                is SerializableObjectEffectParams.Blur -> updateObjectEffect(
                    jsonObject = jsonObject,
                    objectEffectParams = effect,
                    key = "pixelateOnVideo",
                    createJson = SerializableObjectEffect.Blur::createBlurEffectJsonObject,
                    extractList = SerializableObjectEffect.Blur::extractBlurEffects
                )
            }
            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Replaces the whole "timedEffectsOnVideo" array with effects, so an empty iterable clears it.
     */
    fun serializeTimedEffects(dest: File, effects: Iterable<SerializableTimedEffectParams>) {
        invokeSynchronized(dest) {
            val jsonObject = it

            // Timed effects
            val timedEffectsOnVideo = JSONArray()
            effects.forEach { timedEffect ->
                timedEffectsOnVideo.put(SerializableObjectEffect.TimedEffect.createTimedEffectJsonObject(timedEffect))
            }
            jsonObject.put("timedEffectsOnVideo", timedEffectsOnVideo)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Replaces "autocutThemes"; serializeEditorEffects writes the separate "autocut" key and
     * leaves this one alone.
     */
    fun serializeAutoCutThemes(
        dest: File,
        serializableAutoCutThemeParams: SerializableAutoCutThemeParams
    ) {
        invokeSynchronized(dest) {
            val jsonObject = it
            val json = SerializableObjectEffect.AutoCutThemes.createAutoCutThemesJsonObject(serializableAutoCutThemeParams)
            putValue(jsonObject, "autocutThemes", json)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Removing a key that is absent does nothing, but the file is rewritten either way. Afterwards
     * deserializeEditorEffects reports both volumes as 1f.
     */
    fun clearVolumes(dest: File) {
        invokeSynchronized(dest) {
            val jsonObject = it
            jsonObject.remove("volume")
            jsonObject.remove("additionalVolume")

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Stores the maximum camera video duration under "maxCameraVideoDuration".
     */
    fun serialize(dest: File, serializableMaxVideoDuration: Long) {
        val maxVideoDurationJson =
            JsonParamFieldNames.MaxCameraVideoDuration.createJsonObject(serializableMaxVideoDuration)
        syncSerialize(dest, "maxCameraVideoDuration", maxVideoDurationJson)
    }

    fun serialize(dest: File, trackData: SerializableCameraTrackParams?) {
        invokeSynchronized(dest) {
            val jsonObject = it
            // A null track removes "cameraTrack", and the file is rewritten only if that key was
            // present, so clearing an empty session leaves the file untouched.
            if (trackData == null) {
                if (jsonObject.has("cameraTrack")) {
                    jsonObject.remove("cameraTrack")
                    writeIntoFile(dest, jsonObject)
                }
            } else {
                val cameraTrackJson = JsonParamFieldNames.CameraTrack.createCameraTrackObject(trackData)
                putValue(jsonObject, "cameraTrack", cameraTrackJson)
                writeIntoFile(dest, jsonObject)
            }
        }
    }

    /**
     * Stores the main video volume under "volume", the same key that serializeEditorEffects writes
     * and clearVolumes removes.
     */
    fun serialize(dest: File, serializableVolume: Float) {
        val volumeJson = JsonParamFieldNames.VideoVolume.createJsonObject(serializableVolume)
        syncSerialize(dest, "volume", volumeJson)
    }

    /**
     * Stores the additional source volume under "additionalVolume".
     */
    fun serializeAdditionalSourceVolume(dest: File, serializableVolume: Float) {
        val volumeJson = JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(serializableVolume)
        syncSerialize(dest, "additionalVolume", volumeJson)
    }

    /**
     * Stores the aspect under "aspect" in the shape produced by createAspectJsonObject, which also
     * receives a null aspect.
     */
    fun serialize(dest: File, aspect: AspectSettings?) {
        val json = JsonParamFieldNames.Aspect.createAspectJsonObject(aspect)
        syncSerialize(dest, "aspect", json)
    }

    /**
     * Adds one recording to the existing "cameraRecordings" array, or creates the array when the
     * key is absent; how an existing array is merged is decided by CoreSessionJsonSerializer.
     */
    fun serialize(dest: File, cameraRecording: SerializableCameraRecording) {
        invokeSynchronized(dest) {
            val jsonObject = it
            val jsonArray = jsonObject.optJSONArray("cameraRecordings")
            val updatedJsonArray =
                if (jsonArray != null)
                    CoreSessionJsonSerializer.CameraRecordings.addCameraRecordingToJsonArray(
                        jsonArray,
                        cameraRecording
                    )
                else
                    CoreSessionJsonSerializer.CameraRecordings.createCameraRecordingsJsonArray(
                        cameraRecording
                    )

            putValue(jsonObject, "cameraRecordings", updatedJsonArray)
            writeIntoFile(dest, jsonObject)
        }
    }

    fun removeCameraRecording(dest: File, uri: String) {
        invokeSynchronized(dest) {
            val jsonObject = it
            val jsonArray = jsonObject.optJSONArray("cameraRecordings")
            // With no stored array there is nothing to remove, and the file is not rewritten.
            if (jsonArray != null) {
                val updatedJsonArray =
                    CoreSessionJsonSerializer.CameraRecordings.removeCameraRecordingFromJsonArray(
                        jsonArray,
                        uri
                    )
                putValue(jsonObject, "cameraRecordings", updatedJsonArray)
                writeIntoFile(dest, jsonObject)
            }
        }
    }

    /**
     * Removes all camera recordings from the session
     */
    fun clearCameraRecordings(dest: File) {
        invokeSynchronized(dest) {
            val jsonObject = it
            // A null value removes the key, so deserializeCameraEffects then returns an empty
            // list.
            putValue(jsonObject, "cameraRecordings", null)
            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Each recording goes through its own lock, read and write, so N recordings cost N file
     * rewrites, other writers may run between them, and an empty list touches no file.
     */
    fun serializeCameraRecordings(
        dest: File,
        recordings: List<SerializableCameraRecording>
    ) {
        recordings.forEach { serialize(dest, it) }
    }

    /**
     * The location lives inside the "editor" object, and serializeEditorSession replaces that
     * object as a whole, so a location written here survives only if the new editor object carries
     * it.
     */
    fun serializeCaptionsLocation(dest: File, captionsLocation: String) {
        // The read and the write below happen under one lock, so no other write can land between
        // them. If there is no "editor" object, the null passed on removes the key, so nothing is
        // stored.
        invokeSynchronized(dest) { jsonObject ->
            val editor = jsonObject.optJSONObject("editor")?.apply {
                putValue(this, "captionsLocation", captionsLocation)
            }
            putValue(jsonObject, "editor", editor)
            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Stores the captions language under "captionsMetadata"; deserializeCaptionsLanguage falls
     * back to a caller-supplied default when it is absent.
     */
    fun serialize(
        dest: File,
        captionsLanguage: CaptionsLanguage
    ) {
        val captionsJson = JsonParamFieldNames.CaptionsMetadata.createCaptionsMetadataJsonObject(
            captionsLanguage
        )
        syncSerialize(dest, "captionsMetadata", captionsJson)
    }

    /**
     * Stores trimmer parameters under "trimmer"; clearTrimmerSession removes them.
     */
    fun serializeTrimmerSession(dest: File, trimmerParams: SerializableVideoParams) {
        val json = JsonParamFieldNames.Trimmer.createTrimmerSessionJsonObject(trimmerParams)
        syncSerialize(dest, "trimmer", json)
    }

    /**
     * Writes every editor effect in one read-modify-write, so readers never see a mix of old and
     * new effects. dataBuilder runs under the semaphore and must not call back into this object;
     * if it throws, nothing is written.
     */
    fun serializeEditorEffects(
        dest: File,
        dataBuilder: () -> SerializedEditorEffects
    ) {
        invokeSynchronized(dest) {
            val jsonObject = it
            val serializedData = dataBuilder()

            // A null color leaves any earlier "colorOnVideo" entry in place instead of removing
            // it.
            serializedData.color?.let { color ->
                val json = JsonParamFieldNames.Color.createColorJsonObject(color)
                putValue(jsonObject, "colorOnVideo", json)
            }

            val volumeJson = JsonParamFieldNames.VideoVolume.createJsonObject(serializedData.videoVolume)
            putValue(jsonObject, "volume", volumeJson)

            val additionalSourceVolumeJson = JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(serializedData.additionalSourceVolume)
            putValue(jsonObject, "additionalVolume", additionalSourceVolumeJson)

            val musicOnVideoEffects = JSONArray()
            serializedData.musicEffects.forEach { musicEffect ->
                musicOnVideoEffects.put(SerializableObjectEffect.Music.createMusicEffectJsonObject(musicEffect))
            }
            jsonObject.put("musicOnVideo", musicOnVideoEffects)

            // objectEffects is split by subtype into three arrays, and each array is replaced even
            // when it ends up empty.
            val textArray = JSONArray()
            serializedData.objectEffects.filterIsInstance<SerializableObjectEffectParams.Text>()
                .forEach { textEffect ->
                    textArray.put(SerializableObjectEffect.Text.createTextEffectJsonObject(textEffect))
                }
            jsonObject.put("textOnVideo", textArray)

            val gifArray = JSONArray()
            serializedData.objectEffects.filterIsInstance<SerializableObjectEffectParams.Sticker>()
                .forEach { gifEffect ->
                    gifArray.put(SerializableObjectEffect.Sticker.createStickerEffectJsonObject(gifEffect))
                }
            jsonObject.put("gifOnVideo", gifArray)

            val blurArray = JSONArray()
            serializedData.objectEffects.filterIsInstance<SerializableObjectEffectParams.Blur>()
                .forEach { blurEffect ->
                    blurArray.put(SerializableObjectEffect.Blur.createBlurEffectJsonObject(blurEffect))
                }
            jsonObject.put("pixelateOnVideo", blurArray)

            val timedEffectArray = JSONArray()
            serializedData.visualEffects.forEach { timedEffect ->
                timedEffectArray.put(
                    SerializableObjectEffect.TimedEffect.createTimedEffectJsonObject(timedEffect)
                )
            }
            jsonObject.put("timedEffectsOnVideo", timedEffectArray)

            // Stored under "autocut"; on read a missing key becomes a default
            // SerializableAutoCutEffectsParams.
            val json = SerializableObjectEffect.AutoCut.createAutoCutEffectsJsonObject(serializedData.autoCutEffects)
            putValue(jsonObject, "autocut", json)

            writeIntoFile(dest, jsonObject)
        }
    }

    /**
     * Replaces the whole "editor" object, including any "captionsLocation" stored inside it.
     */
    fun serializeEditorSession(dest: File, editorParams: SerializableVideoParams) {
        val json = JsonParamFieldNames.Editor.createEditorSessionJsonObject(editorParams)
        syncSerialize(dest, "editor", json)
    }

    /**
     * Returns null when the file is missing, empty, unparsable or has no "aspect" object.
     */
    fun deserializeAspect(source: File): AspectSettings? {
        val aspectJson = syncConvertToJsonObject(source).optJSONObject("aspect")
        return aspectJson?.let { JsonParamFieldNames.Aspect.extractAspectFromJson(it) }
    }

    /**
     * Only reads the file despite the parameter name; the list is built by
     * CoreSessionJsonSerializer from the whole parsed object.
     */
    fun deserializeCameraRecordings(dest: File): List<SerializableCameraRecording> =
        CoreSessionJsonSerializer.CameraRecordings.deserializeList(syncConvertToJsonObject(dest))

    /**
     * Without a "cameraRecordings" array the result is an empty list.
     */
    fun deserializeCameraEffects(source: File): List<String> =
        syncConvertToJsonObject(source).optJSONArray("cameraRecordings")
            ?.let { CoreSessionJsonSerializer.CameraRecordings.getCameraEffects(it) }
            ?: listOf()

    /**
     * Null when there is no "editor" object or it has no "captionsLocation" string.
     */
    fun deserializeCaptionsLocation(dest: File): String? =
        syncConvertToJsonObject(dest).optJSONObject("editor")?.getStringOrNull("captionsLocation")

    fun deserializeColorEffect(source: File): SerializableColorParams? {
        val colorJson = syncConvertToJsonObject(source).optJSONObject("colorOnVideo")
        return colorJson?.let { JsonParamFieldNames.Color.extractColorFromJson(it) }
    }

    /**
     * Null when no "trimmer" object is stored, including after clearTrimmerSession.
     */
    fun deserializeTrimmerSession(dest: File): SerializableVideoParams? {
        val trimmerSessionJson = syncConvertToJsonObject(dest).optJSONObject("trimmer")
        return trimmerSessionJson?.let {
            JsonParamFieldNames.Trimmer.extractTrimmerSessionFromJson(it)
        }
    }

    /**
     * The file is rewritten even when "trimmer" was already absent.
     */
    fun clearTrimmerSession(dest: File) {
        invokeSynchronized(dest) {
            it.remove("trimmer")
            writeIntoFile(dest, it)
        }
    }

    /**
     * Reads "autocutThemes", written only by serializeAutoCutThemes.
     */
    fun deserializeAutoCutThemes(source: File): SerializableAutoCutThemeParams? {
        val autoCutThemesJson = syncConvertToJsonObject(source).optJSONObject("autocutThemes")
        return autoCutThemesJson?.let {
            SerializableObjectEffect.AutoCutThemes.extractAutoCutThemeParams(it)
        }
    }

    fun deserializeMaxCameraVideoDuration(source: File): Long? {
        val maxCameraVideoDurationJson = syncConvertToJsonObject(source).optJSONObject("maxCameraVideoDuration")
        return maxCameraVideoDurationJson?.let { JsonParamFieldNames.MaxCameraVideoDuration.extractFromJson(it) }
    }

    fun deserializeCameraTrack(source: File): SerializableCameraTrackParams? {
        val cameraTrackJson = syncConvertToJsonObject(source).optJSONObject("cameraTrack")
        return cameraTrackJson?.let { JsonParamFieldNames.CameraTrack.extractCameraTrackFromJson(it) }
    }

    fun deserializeEntryPoint(source: File): String? {
        val entryPointJson = syncConvertToJsonObject(source).optJSONObject("entryPoint")
        return entryPointJson?.let { JsonParamFieldNames.EntryPoint.extractEntryPointFromJson(it) }
    }

    fun deserializeMusicEffects(source: File): List<SerializableMusicEffectParams> {
        val jsonArray = syncConvertToJsonObject(source).optJSONArray("musicOnVideo") ?: JSONArray()
        return SerializableObjectEffect.Music.extractMusicEffects(jsonArray)
    }

    fun deserializeBlurEffects(source: File): List<SerializableObjectEffectParams.Blur> {
        val jsonArray = syncConvertToJsonObject(source).optJSONArray("pixelateOnVideo") ?: JSONArray()
        return SerializableObjectEffect.Blur.extractBlurEffects(jsonArray)
    }

    /**
     * All five arrays come from a single read, and the result is ordered text, sticker, music,
     * timed, blur; missing arrays add nothing. Color, volumes and autocut are not included.
     */
    fun deserializeTypedEffects(source: File): List<SerializableEffectParams> {
        val json = syncConvertToJsonObject(source)
        val textEffects = SerializableObjectEffect.Text.extractTextEffects(json.optJSONArray("textOnVideo") ?: JSONArray())
        val gifEffects = SerializableObjectEffect.Sticker.extractStickerEffects(json.optJSONArray("gifOnVideo") ?: JSONArray())

        val musicEffects = SerializableObjectEffect.Music.extractMusicEffects(json.optJSONArray("musicOnVideo") ?: JSONArray())
        val timedEffects = SerializableObjectEffect.TimedEffect.extractTimedEffects(json.optJSONArray("timedEffectsOnVideo") ?: JSONArray())
        val blurEffects = SerializableObjectEffect.Blur.extractBlurEffects(json.optJSONArray("pixelateOnVideo") ?: JSONArray())

        return textEffects + gifEffects + musicEffects + timedEffects + blurEffects
    }

    /**
     * Reverses serializeEditorEffects from one read, so every field comes from the same version of
     * the file.
     */
    fun deserializeEditorEffects(source: File): SerializedEditorEffects {
        val jsonObject = syncConvertToJsonObject(source)

        val colorJson = jsonObject.optJSONObject("colorOnVideo")
        val videoVolumeJson = jsonObject.optJSONObject("volume")
        val additionalSourceVolumeJson = jsonObject.optJSONObject("additionalVolume")

        val musicEffects =
            SerializableObjectEffect.Music.extractMusicEffects(
                jsonObject.optJSONArray("musicOnVideo") ?: JSONArray()
            )

        val textEffects =
            SerializableObjectEffect.Text.extractTextEffects(
                jsonObject.optJSONArray("textOnVideo") ?: JSONArray()
            )
        val gifEffects =
            SerializableObjectEffect.Sticker.extractStickerEffects(
                jsonObject.optJSONArray("gifOnVideo") ?: JSONArray()
            )
        val blurEffects =
            SerializableObjectEffect.Blur.extractBlurEffects(
                jsonObject.optJSONArray("pixelateOnVideo") ?: JSONArray()
            )

        val timedEffects =
            SerializableObjectEffect.TimedEffect.extractTimedEffects(
                jsonObject.optJSONArray("timedEffectsOnVideo") ?: JSONArray()
            )

        val autoCutJsonObject = jsonObject.optJSONObject("autocut")
        val autoCutEffectsParams = autoCutJsonObject?.let { SerializableObjectEffect.AutoCut.extractAutoCutEffects(it) }
            ?: SerializableAutoCutEffectsParams()

        val colorEffects = colorJson?.let { JsonParamFieldNames.Color.extractColorFromJson(it) }
        // Both volumes default to 1f when their key is absent, for example after clearVolumes or
        // in a new session.
        val videoVolumeEffects = videoVolumeJson
            ?.let { JsonParamFieldNames.VideoVolume.extractFromJson(it) } ?: 1f
        val additionalSourceVolumeEffects = additionalSourceVolumeJson
            ?.let { JsonParamFieldNames.AdditionalSourceVolume.extractFromJson(it) } ?: 1f
        // Text, sticker, blur order, the same grouping that serializeEditorEffects splits back
        // into three arrays.
        val objectEffects = textEffects + gifEffects + blurEffects

        return SerializedEditorEffects(
            color = colorEffects,
            videoVolume = videoVolumeEffects,
            additionalSourceVolume = additionalSourceVolumeEffects,
            musicEffects = musicEffects,
            objectEffects = objectEffects,
            visualEffects = timedEffects,
            autoCutEffects = autoCutEffectsParams
        )
    }

    /**
     * Null when there is no "editor" object; a captionsLocation inside it is read separately by
     * deserializeCaptionsLocation.
     */
    fun deserializeEditorSession(dest: File): SerializableVideoParams? {
        val editorSessionJson = syncConvertToJsonObject(dest).optJSONObject("editor")
        return editorSessionJson?.let {
            JsonParamFieldNames.Editor.extractEditorSessionFromJson(it)
        }
    }

    /**
     * Returns defaultLanguage when "captionsMetadata" is missing or its extraction yields null.
     */
    fun deserializeCaptionsLanguage(source: File, defaultLanguage: CaptionsLanguage): CaptionsLanguage {
        val captionsJson = syncConvertToJsonObject(source).optJSONObject("captionsMetadata")
        val captionsLanguage = captionsJson?.let { JsonParamFieldNames.CaptionsMetadata.extractFromJson(it) }
        return captionsLanguage ?: defaultLanguage
    }
}
