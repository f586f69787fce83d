/*
 * Rebuilds a saved editing session from an exported draft: it reads a meta JSON through the
 * injected readFile callback, copies each referenced media file into session storage, validates
 * it, and writes the camera, trimmer and editor parameters with SessionJsonSerializer. deserialize
 * is the only public entry and handles the entry point, then the camera, trimmer and editor
 * sections in that order. Two pieces of state span the whole run. filesCache makes repeated
 * references to one draft file resolve to a single copy. firstVideoAspectRatio is taken from the
 * first video whose ratio can be read, and the trimmer section falls back to it when no aspect is
 * stored.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.webkit.URLUtil

import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.net.toUri

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns one exported draft back into session files. readFile receives a draft file name and a
 * callback, and is expected to call the callback with that file's stream. Keep one instance per
 * draft, because the cache and the first-video ratio belong to a single import.
 */
internal class SessionDeserializer(
    private val context: Context,
    private val editorSessionHelper: EditorSessionHelper,
    private val storageProvider: MediaSessionStorageProvider,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val colorProvider: TextOnVideoColorProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val readFile: (name: String, readFile: (InputStream) -> Unit) -> Unit
) {
    /**
     * Maps draft file names to their copied Uri. A name that appears twice, such as a music effect
     * whose sourceUri and playUri are the same, is copied only once and yields the same Uri.
     */
    private val filesCache = mutableMapOf<String, Uri>()
    /**
     * A value of 0.0 means no video ratio has been read yet.
     */
    private var firstVideoAspectRatio = 0.0

    /**
     * Only the first non-zero result is kept. If the metadata retriever returns null, the value
     * stays 0.0 and the next video record gets another try.
     */
    private fun calculateFirstVideoAspectRatio(uri: Uri) {
        if (firstVideoAspectRatio == 0.0) {
            firstVideoAspectRatio = FileMetadataRetriever.getForUri(uri)?.aspectRatio ?: 0.0
        }
    }

    /**
     * Copies a draft file into storage under the same name, or returns the cached Uri. The
     * canonical-path check rejects names that leave storage. With storage /data/audio, the name
     * "../movies/a.mp4" resolves to /data/movies/a.mp4, which lacks the "/data/audio/" prefix, so
     * an IOException is thrown. Adding the separator stops a sibling such as /data/audio2 from
     * passing. A throw inside getOrPut leaves nothing cached.
     */
    private fun copyFile(name: String, storage: File): Uri {
        return filesCache.getOrPut(name) {
            val file = File(storage, name)
            val basePath = storage.canonicalFile.path
            if (!file.canonicalFile.path.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)) {
                throw IOException("Invalid file name: $name")
            }
            // The target file is created or truncated before readFile runs, and the stream is
            // copied into it only when the callback fires.
            FileOutputStream(file).use { output ->
                readFile(name) { input ->
                    input.copyTo(output)
                }
            }
            file.toUri()
        }
    }

    /**
     * Parsing the records copies and validates each camera video, and can set
     * firstVideoAspectRatio. Only the optional track is written to the session file, and it is
     * written as null when the section has no track or the track fails validation.
     */
    private fun deserializeCamera(meta: JSONObject) {
        val sessionFile = editorSessionHelper.sessionParamsFile

        val records =
            meta.getJSONArray("records")
                .map { record -> deserializeVideoRecord(record) }
        val track = meta.optJSONObject("track")
                ?.let { deserializeCameraTrack(it) }

        SessionJsonSerializer.serialize(sessionFile, track)
    }

    /**
     * The track audio goes into audioDir and is checked with validateByUri(uri, 0L). Any result
     * other than ACCEPTABLE deletes the copy and returns null, so the camera session ends up with
     * no track. The "artist" value is passed in the album slot.
     */
    private fun deserializeCameraTrack(data: JSONObject): SerializableCameraTrackParams? {
        val audioUri = data.getString("sourceUri").let {
            copyFile(it, storageProvider.audioDir)
        }
        val validationResult = trackValidator.validateByUri(audioUri, 0L)
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            audioUri.toFile().delete()
            return null
        }
        val id = UUID.randomUUID()
        val title = data.getString("title")
        val album = data.getStringOrNull("artist")
        val startOnSource = data.getLong("startOnSourceMs")
        val effectDuration = data.getLong("effectDurationMs")
        return SerializableCameraTrackParams(
            id,
            audioUri,
            title,
            album,
            startOnSource,
            effectDuration
        )
    }

    /**
     * Writes the video records first, with invalid ones dropped and no transitions, then writes
     * the editor effects in a second call. Music effects that fail validation are left out.
     */
    private suspend fun deserializeEditor(meta: JSONObject) {
        val sessionFile = editorSessionHelper.sessionParamsFile

        val records =
            meta.getJSONArray("records")
                .map { record -> deserializeVideoRecord(record)?.toSerializableData() }
                .filterNotNull()
        SessionJsonSerializer.serializeEditorSession(sessionFile, SerializableVideoParams(records, emptyList()))
        val musicEffects =
            meta.getJSONArray("musicEffects")
                .map { musicEffect -> deserializeMusicEffect(musicEffect) }
                .filterNotNull()
        // Text and sticker effects each number their own list from 0, using a post-increment
        // inside map. With two texts and one sticker, the texts get 0 and 1 and the sticker gets
        // 0. The two lists are then stored together as one object-effect list.
        var index = 0
        val textEffects =
            meta.getJSONArray("textEffects")
                .map { textEffect -> deserializeTextEffect(textEffect, index++) }
        index = 0
        val stickerEffects =
            meta.getJSONArray("stickerEffects")
                .map { stickerEffect -> deserializeStickerEffect(stickerEffect, index++) }
        // A result that is not Success counts as an empty effect list. In that case every visual
        // effect is skipped with a warning, including those that are not masks.
        val arEffects = arEffectsRepository.getEffects() as? EffectsLoadingResult.Success
            ?: EffectsLoadingResult.Success(emptyList())

        val visualEffects = if (arEffects.data.isEmpty()) {
            Log.w(TAG, "Can't load masks")
            emptyList()
        } else {
            // Only JSONException is caught here. An IOException from deserializeTimedEffect, for a
            // mask that is missing or cannot be downloaded, propagates out of deserialize.
            try {
                meta.getJSONArray("visualEffects")
                    .map { visualEffect -> deserializeTimedEffect(visualEffect, arEffects.data) }
            } catch (jsonException: JSONException) {
                Log.w(TAG, "Can't parse effect JSON", jsonException)
                emptyList<SerializableTimedEffectParams>()
            }
        }

        SessionJsonSerializer.serializeEditorEffects(sessionFile) {
            SessionJsonSerializer.SerializedEditorEffects(
                meta.getStringOrNull("color")
                        ?.let { SerializableColorParams(it) },
                meta.getFloat("volume"),
                1.0f,
                musicEffects,
                textEffects + stickerEffects,
                visualEffects,
                SerializableAutoCutEffectsParams()
            )
        }
    }

    /**
     * The JSON holds x1, y1, x2 and y2 as fractions of the render size, and they are scaled into
     * pixels. At a 720x1280 render size, x1=0.25 and x2=0.75 give x=180 and width=360. The aspect
     * ratio comes from the stored aspect settings, or from aspectRatioProvider when there are
     * none.
     */
    private fun deserializeEffectCoordinates(data: JSONObject): ObjectEffectCoordinatesParams {
        val resolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspect = editorSessionHelper.getAspectSettings()?.aspectRatio
            ?: aspectRatioProvider.provide()

        val size = mediaSizeResolver.resolveSize(resolution, aspect)

        val renderHeight = size.height
        val renderWidth = size.width
        val x = data.getFloat("x1") * renderWidth
        val y = data.getFloat("y1") * renderHeight
        val width = (data.getFloat("x2") - data.getFloat("x1")) * renderWidth
        val height = (data.getFloat("y2") - data.getFloat("y1")) * renderHeight

        val scale = data.getFloat("scale")
        val rotation = data.getFloat("rotation")
        val coords = ObjectEffectCoordinatesParams(
            x,
            y,
            width,
            height,
            scale,
            rotation
        )
        return coords
    }

    /**
     * A missing equalizerId becomes 0L. The equalizer is matched by class simple name, and
     * filterGraph stays null when nothing matches. Both the source file and the play file must
     * pass track validation. The first one that fails has its copy deleted and makes this method
     * return null, so the caller drops the effect.
     */
    private fun deserializeMusicEffect(data: JSONObject): SerializableMusicEffectParams? {
        val equalizerId = data.getLongOrNull("equalizerId") ?: 0L
        val equalizerClass = VideoEffectsHelper.getClassByEffectId(equalizerId)
        val filterGraph = editorEffects.equalizer
            .find { it.clazz.simpleName == equalizerClass?.simpleName }
            ?.provide()
            ?.filterGraph

        val sourceAudioUri = data.getString("sourceUri").let {
            copyFile(it, storageProvider.audioDir)
        }
        val sourceValidationResult = trackValidator.validateByUri(sourceAudioUri, 0L)
        if (sourceValidationResult != TrackDataValidationResult.ACCEPTABLE) {
            sourceAudioUri.toFile().delete()
            return null
        }
        val audioUri = data.getString("playUri").let {
            copyFile(it, storageProvider.audioDir)
        }
        val validationResult = trackValidator.validateByUri(audioUri, 0L)
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            audioUri.toFile().delete()
            return null
        }
        return SerializableMusicEffectParams(
            ParcelUuid(UUID.randomUUID()),
            sourceAudioUri,
            audioUri,
            filterGraph,
            data.getLong("durationMs"),
            data.getLong("startOnSourceMs"),
            data.getLong("startOnTimelineMs"),
            data.getFloat("volume"),
            data.getInt("timelineIndex"),
            data.getString("title"),
            data.getLong("sourceDurationMs"),
            MusicEffectType.valueOf(data.getString("type").uppercase()),
            data.getLong("durationMs"),
            sourceAudioUri,
            data.getStringOrNull("artist"),
            FadeEffect.EMPTY,
            "",
            "",
            ""
        )
    }

    /**
     * Sticker sources are copied into moviesDir. The value named endAtMs is read from the JSON
     * "durationMs" field. index is the position within the sticker list, and "order" is passed
     * alongside it unchanged.
     */
    private fun deserializeStickerEffect(
        stickerEffect: JSONObject,
        index: Int
    ): SerializableObjectEffectParams.Sticker {
        val id = ParcelUuid(UUID.randomUUID())
        val uri = stickerEffect.getString("sourceUri").let {
            copyFile(it, storageProvider.moviesDir)
        }
        val startAtMs = stickerEffect.getLong("startOnTimelineMs")
        val endAtMs = stickerEffect.getLong("durationMs")
        val coordinatesParams =
            deserializeEffectCoordinates(stickerEffect.getJSONObject("coordinates"))

        return SerializableObjectEffectParams.Sticker(
            id,
            coordinatesParams,
            startAtMs,
            endAtMs,
            index,
            stickerEffect.getLong("order"),
            uri,
            "",
            true,
            ""
        )
    }

    /**
     * The text effect's sourceUri is copied into moviesDir like a sticker's. Its appearance comes
     * from deserializeTextParams.
     */
    private fun deserializeTextEffect(
        textEffect: JSONObject,
        index: Int
    ): SerializableObjectEffectParams.Text {
        val id = ParcelUuid(UUID.randomUUID())
        val coordinatesParams =
            deserializeEffectCoordinates(textEffect.getJSONObject("coordinates"))
        val startAtMs = textEffect.getLong("startOnTimelineMs")
        val endAtMs = textEffect.getLong("durationMs")
        val textParams =
            deserializeTextParams(textEffect.getJSONObject("appearanceParams"))
        val uri = textEffect.getString("sourceUri").let {
            copyFile(it, storageProvider.moviesDir)
        }

        return SerializableObjectEffectParams.Text(
            id,
            coordinatesParams,
            startAtMs,
            endAtMs,
            index,
            textEffect.getLong("order"),
            uri,
            textParams
        )
    }

    /**
     * Colors are stored as ARGB ints and mapped back to the first palette resource whose resolved
     * color is equal. An unmatched foreground falls back to the default resource. An unmatched
     * background is derived from the chosen foreground resource. typefaceIndex is stored as a
     * string, and a missing or non-numeric value becomes 0.
     */
    private fun deserializeTextParams(appearance: JSONObject): TextOnVideoAppearanceParams {
        val textColor = appearance.getInt("foregroundColor")
        val foregroundColorResource = colorProvider.textColorResourcesList.find {
            ContextCompat.getColor(context, it) == textColor
        } ?: colorProvider.defaultForegroundColorResource

        val bgColor = appearance.getInt("backgroundColor")
        val bgColorResource = colorProvider.textColorResourcesList.find {
            ContextCompat.getColor(context, it) == bgColor
        } ?: colorProvider.findColorResource(foregroundColorResource, true)

        return TextOnVideoAppearanceParams(
            appearance.getString("text"),
            appearance.getStringOrNull("link"),
            appearance.getInt("alignmentType"),
            foregroundColorResource,
            bgColorResource,
            appearance.getStringOrNull("typefaceIndex")
                ?.toIntOrNull() ?: 0,
            appearance.getBoolean("isTextFillBackground"),
            appearance.getStringOrNull("textFontName") ?: "",
            appearance.getBooleanOrNull("isCaptionEffect") ?: false
        )
    }

    /**
     * Effects other than masks store their class simple name, or an empty string when the id is
     * unknown, along with an empty uri. A mask's "info" is matched against repository effect
     * names, ignoring case. A network URI is downloaded through getEffectData, while a local URI
     * is used as it is.
     */
    private suspend fun deserializeTimedEffect(
        visualEffect: JSONObject,
        arEffects: List<ArEffect>
    ): SerializableTimedEffectParams {
        val effectId = visualEffect.getLong("id")
        val (targetClass, uri) = if (effectId != 100L) { // 100 is the mask effect id
            VideoEffectsHelper.getClassByEffectId(effectId)?.simpleName.orEmpty() to ""
        } else {
            val info = visualEffect.getString("info")
            val name = info.lowercase()

            val effect = arEffects.firstOrNull { it.name.lowercase() == name }
                ?: throw IOException("Cant find mask")

            val maskUri = if (URLUtil.isNetworkUrl(effect.uri)) {
                val localEffectData = arEffectsRepository.getEffectData(effect)
                    as? EffectsLoadingResult.Success
                    ?: throw IOException("Cant download mask")

                localEffectData.data.uri
            } else {
                effect.uri
            }
            MaskDrawable::class.java.simpleName to maskUri
        }
        // Effect ids are grouped into type codes. For example, id 250 falls in 200..299 and gives
        // 3, and id 310 gives 8.
        val effectType = when (effectId) {
            100L -> 4
            in 200L..299L -> 3
            in 300L..499L -> 8
            else -> 1
        }

        val startOnTimelineMs = visualEffect.getLong("startOnTimelineMs")
        val durationMs = visualEffect.getLong("durationMs")
        return SerializableTimedEffectParams(
            targetClass,
            startOnTimelineMs,
            durationMs,
            effectType,
            uri
        )
    }

    /**
     * The records are parsed before the aspect is resolved, so firstVideoAspectRatio already
     * reflects these videos, or earlier camera ones. Each transition id becomes a class simple
     * name, or an empty string when unknown, and keeps its position in the list.
     */
    private fun deserializeTrimmer(meta: JSONObject) {
        val sessionParamsFile = editorSessionHelper.sessionParamsFile
        val records = meta.getJSONArray("records").map {
            deserializeVideoRecord(it)?.toSerializableData()
        }.filterNotNull()
        val transitionsJson = meta.getJSONArray("transitions")
        val transitions = (0 until transitionsJson.length()).map {
            VideoEffectsHelper.getClassByEffectId(transitionsJson.getLong(it))?.simpleName.orEmpty()
        }
        SessionJsonSerializer.serializeTrimmerSession(
            sessionParamsFile,
            SerializableVideoParams(records, transitions)
        )

        // A stored aspect of 0.0 selects Original with the first video's ratio, which can itself
        // still be 0.0 if no ratio was read. Any other value goes through detectAspectSettings.
        SessionJsonSerializer.serialize(
            sessionParamsFile,
            if (meta.getDouble("aspect") != 0.0)
                EditorAspectSettings.detectAspectSettings(
                    meta.getDouble("aspect")
                )
            else
                EditorAspectSettings.Original(AspectRatio(firstVideoAspectRatio))
        )
    }

    /**
     * The type string is upper-cased and must name a VideoSourceType, or valueOf throws. The type
     * decides which storage directory receives the copy. A file that fails gallery validation is
     * deleted and null is returned, and callers drop null records. Missing speed, isPIP and
     * containsAudio default to 1.0, false and false.
     */
    private fun deserializeVideoRecord(data: JSONObject): VideoRecordRange? {
        val videoType = data.getString("type").uppercase().let {
            VideoSourceType.valueOf(it)
        }
        val videoStorage = when (videoType) {
            VideoSourceType.CAMERA,
            VideoSourceType.PIP -> editorSessionHelper.cameraStorage

            VideoSourceType.GALLERY -> editorSessionHelper.moviesStorage
            VideoSourceType.SLIDESHOW,
            VideoSourceType.CAMERA_SLIDESHOW -> editorSessionHelper.slideshowStorage
        }
        val record = data.getString("sourceUri").let {
            copyFile(it, videoStorage)
        }
        val videoResult = videoValidator.getValidationResult(record)
        if (videoResult != MediaValidationResultType.VALID_FILE) {
            record.toFile().delete()
            return null
        }

        calculateFirstVideoAspectRatio(record)

        return VideoRecordRange(
            durationMs = data.getLong("durationMs"),
            speed = data.optDouble("speed", 1.0).toFloat(),
            sourceUri = record,
            playFromMs = data.getLong("fromMs"),
            playToMs = data.getLong("toMs"),
            rotation = Rotation.fromAngle(data.getInt("rotation")),
            type = videoType,
            pipApplied = data.optBoolean("isPIP", false),
            containsAudio = data.optBoolean("containsAudio")
        )
    }

    /**
     * The whole file is read as UTF-8 text into a JSONObject. If readFile never calls the
     * callback, meta stays null and an IOException is thrown.
     */
    private fun readMetaJson(): JSONObject {
        var meta: JSONObject? = null
        readFile("exported_draft_meta.json") { input ->
            meta = InputStreamReader(input, Charsets.UTF_8).readText().let {
                JSONObject(it)
            }
        }
        return meta ?: throw IOException("Cant read meta")
    }

    /**
     * This is applied to VideoRecordRange values, which carry these VideoDetails fields into the
     * serializable form.
     */
    private fun VideoDetails.toSerializableData() = SerializableVideoParams.SerializableVideoSourceParams(
        sourceUri,
        playFromMs,
        playToMs,
        durationMs,
        rotation,
        type,
        pipApplied,
        additionalAudioSourceUri,
        containsAudio,
    )

    /**
     * A missing entryPoint is written as an empty string. Each section is looked up under its
     * lowercase SessionType name, such as "camera", and a missing section is skipped. The order
     * matters: the camera and trimmer records set firstVideoAspectRatio before it is used.
     */
    suspend fun deserialize() {
        val meta = readMetaJson()
        SessionJsonSerializer.serializeEntryPoint(editorSessionHelper.sessionParamsFile, meta.optString("entryPoint").uppercase())
        meta.optJSONObject(SessionType.CAMERA.name.lowercase())?.let {
            deserializeCamera(it)
        }
        meta.optJSONObject(SessionType.TRIMMER.name.lowercase())?.let {
            deserializeTrimmer(it)
        }
        meta.optJSONObject(SessionType.EDITOR.name.lowercase())?.let {
            deserializeEditor(it)
        }
    }

    companion object {
        private const val TAG = "SessionDeserializer"
    }
}

// Maps every object of the array, in order, into a list.
private inline fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> {
    val result = ArrayList<T>()
    for (i in 0 until length()) {
        // getJSONObject throws JSONException when an element is not an object, which aborts the
        // whole mapping.
        result.add(transform(getJSONObject(i)))
    }
    return result
}
