/*
 * Turns the camera helper's last sessions, together with the trimmer and editor state held by the
 * session providers, into one JSON metadata file plus a copy of every referenced media file. All
 * output goes through a caller-supplied writeToOutput callback. serialize first tells every
 * provider to update its current session data, then builds the JSON. While the JSON is built, each
 * media Uri is copied as a file named from System.nanoTime and its extension, and the JSON refers
 * to that name. The metadata file is written after all the media copies, once the JSON is
 * complete.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.session.EditorSession
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSession
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.json.JSONObject
import java.io.IOException
import java.io.OutputStream

private const val META_FILE_NAME = "exported_draft_meta.json"
private const val CURRENT_VERSION = 1
private const val KEY_VERSION = "version"
private const val KEY_ENTRY_POINT = "entryPoint"
private const val KEY_SOURCE_URI = "sourceUri"
private const val KEY_PIP_APPLIED = "isPIP"
private const val KEY_CONTAINS_AUDIO = "containsAudio"
private const val KEY_VIDEO_RECORDS = "records"
private const val KEY_VIDEO_RECORD_ROTATION = "rotation"
private const val KEY_VIDEO_RECORD_FROM_MS = "fromMs"
private const val KEY_VIDEO_RECORD_TO_MS = "toMs"
private const val KEY_VIDEO_RECORD_SPEED = "speed"
private const val KEY_VIDEO_RECORD_TYPE = "type"
private const val KEY_CAMERA_TRACK = "track"
private const val KEY_DURATION_MS = "durationMs"
private const val KEY_TRIMMER_TRANSITIONS = "transitions"
private const val KEY_TRIMMER_ASPECT = "aspect"
private const val KEY_EDITOR_VOLUME = "volume"
private const val KEY_EDITOR_STICKER_EFFECTS = "stickerEffects"
private const val KEY_EDITOR_VISUAL_EFFECTS = "visualEffects"
private const val KEY_EDITOR_MUSIC_EFFECTS = "musicEffects"
private const val KEY_EDITOR_TEXT_EFFECTS = "textEffects"
private const val KEY_EDITOR_EFFECT_TIMELINE_INDEX = "timelineIndex"
private const val KEY_EDITOR_EFFECT_TIMESTAMP = "order"
private const val KEY_EDITOR_TIMED_EFFECT_ID = "id"
private const val KEY_EDITOR_EFFECT_START_ON_TIMELINE_MS = "startOnTimelineMs"
private const val KEY_EDITOR_MUSIC_EFFECT_DURATION_MS = "effectDurationMs"
private const val KEY_EDITOR_EFFECT_COORDINATES = "coordinates"
private const val KEY_EDITOR_TIMED_INFO = "info"
private const val KEY_EDITOR_MUSIC_VOLUME = "volume"
private const val KEY_EDITOR_MUSIC_TYPE = "type"
private const val KEY_EDITOR_COORDINATES_X = "x1"
private const val KEY_EDITOR_COORDINATES_Y = "y1"
private const val KEY_EDITOR_COORDINATES_SCALE = "scale"
private const val KEY_EDITOR_COORDINATES_ROTATION = "rotation"
private const val KEY_EDITOR_COORDINATES_WIDTH_X = "x2"
private const val KEY_EDITOR_COORDINATES_HEIGHT_Y = "y2"
private const val KEY_EDITOR_MUSIC_PLAY_URI = "playUri"
private const val KEY_EDITOR_MUSIC_START_ON_SOURCE_MS = "startOnSourceMs"
private const val KEY_EDITOR_MUSIC_SOURCE_DURATION_MS = "sourceDurationMs"
private const val KEY_EDITOR_MUSIC_EQUALIZER_EFFECT_ID = "equalizerId"
private const val KEY_EDITOR_MUSIC_TITLE = "title"
private const val KEY_EDITOR_MUSIC_ARTIST = "artist"
private const val KEY_EDITOR_TEXT_PARAMS = "appearanceParams"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT = "text"
private const val KEY_EDITOR_TEXT_APPEARANCE_FONT_NAME = "textFontName"
private const val KEY_EDITOR_TEXT_APPEARANCE_FOREGROUND_COLOR = "foregroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_BACKGROUND_COLOR = "backgroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_TYPEFACE_INDEX = "typefaceIndex"
private const val KEY_EDITOR_TEXT_APPEARANCE_ALIGNMENT_TYPE = "alignmentType"
private const val KEY_EDITOR_TEXT_APPEARANCE_LINK = "link"
private const val KEY_EDITOR_TEXT_APPEARANCE_FILL_BACKGROUND = "isTextFillBackground"
private const val KEY_EDITOR_TEXT_APPEARANCE_IS_CAPTION_EFFECT = "isCaptionEffect"
private const val KEY_EDITOR_COLOR_EFFECT = "color"
/**
 * Fixed id written for timed effects of type 4, in place of a lookup in the effect lists.
 */
private const val EDITOR_MASK_EFFECT_ID = 100L

/**
 * writeToOutput takes a file name and an action that writes into that file's stream. The caller
 * chooses where the stream goes; this class never closes the streams it receives.
 */
internal class SessionSerializer(
    private val context: Context,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val writeToOutput: (String, (OutputStream) -> Unit) -> Unit,
) {
    /**
     * Maps each source Uri to the name its copy was written under, for the life of this
     * serializer. A Uri used by several records is written only once.
     */
    private val filesCache = mutableMapOf<Uri, String>()

    /**
     * Providers are updated before getJsonMeta reads their current sessions, so the JSON reflects
     * their latest data. The JSON text is encoded as UTF-8, Kotlin's default for toByteArray.
     */
    fun serialize() {
        sessionProviders.forEach(SessionProvider<*>::updateCurrentSessionData)
        val jsonMeta = getJsonMeta()
        writeToOutput(META_FILE_NAME) {
            it.write(jsonMeta.toString().toByteArray())
        }
    }

    /**
     * Adds one top-level entry per session, keyed by the lowercased SessionType name (camera,
     * trimmer or editor). If two sessions share a type, the later put replaces the earlier one.
     * The entry point falls back to DEFAULT when the editor helper has none.
     */
    private fun getJsonMeta() = JSONObject().apply {
        cameraSessionHelper.lastSession
            .forEach { session ->
                put(
                    session.type.name.lowercase(),
                    serialize(session)
                )
            }
        put("entryPoint", (editorSessionHelper.getEntryPoint() ?: EntryPoint.DEFAULT).name.lowercase())
        put("version", 1)
    }

    /**
     * Each session entry is its type-specific fields plus a records array, one object per video
     * record. Trimmer and editor data come from the first provider of the matching class, not from
     * the session itself. first throws NoSuchElementException if no such provider is registered.
     */
    private fun serialize(session: Session): JSONObject {
        val records = session.videoRecords
            .map(::serialize)
            .let { mapOf("records" to it) }

        return JSONObject(
            when (session.type) {
                SessionType.CAMERA -> mapOf(
                    "track" to session.musicTrack?.let(::serialize)
                )
                SessionType.TRIMMER -> {
                    val trimmerSessionProvider =
                        sessionProviders.first { it is VideoTrimmerSessionProvider }

                    serialize(trimmerSessionProvider.getCurrentSession() as VideoTrimmerSession)
                }
                SessionType.EDITOR -> {
                    val editorSessionProvider =
                        sessionProviders.first { it is EditorSessionProvider }

                    serialize(editorSessionProvider.getCurrentSession() as EditorSession)
                }
            } + records
        )
    }

    /**
     * For content Uris, the extension comes from MimeTypeMap for the resolver's MIME type. Any
     * other scheme goes through toFile, which throws IllegalArgumentException for schemes other
     * than file. An unknown type yields an empty extension, so the copy is named like 5123456789.
     * with a bare trailing dot.
     */
    private fun getExtension(uri: Uri) = when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            val mimeType = context.contentResolver.getType(uri)
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        }
        else -> {
            uri.toFile().extension
        }
    } ?: ""

    /**
     * Returns the output name holding the Uri's content, reusing a cached name without reopening
     * the Uri. Otherwise the input stream is copied through writeToOutput into a name such as
     * 5123456789.mp4 and closed by use. A null stream from openInputStream throws IOException, and
     * nothing is cached, so a later call for the same Uri tries again.
     */
    private fun copyFile(uri: Uri): String {
        filesCache[uri]?.let { cachedName ->
            return cachedName
        }
        val extension = getExtension(uri)
        val name = "${System.nanoTime()}.$extension"
        context.contentResolver.openInputStream(uri)
            ?.use { input ->
                writeToOutput(name) { output ->
                    input.copyTo(output)
                }
            } ?: throw IOException("Can't copy")
        // Cached only after the copy succeeded.
        filesCache[uri] = name
        return name
    }

    /**
     * The track's fromMs and toMs are stored under startOnSourceMs and effectDurationMs; the
     * reading side has to use these same keys.
     */
    private fun serialize(track: TrackData): Map<String, Any?> = mapOf(
        "title" to track.title,
        "artist" to track.artist,
        "startOnSourceMs" to track.fromMs,
        "effectDurationMs" to track.toMs,
        "sourceUri" to copyFile(track.localUri)
    )

    /**
     * Each record refers to its copied file name, not the original Uri, and keeps its play window,
     * speed, rotation angle, lowercased type and the PIP and audio flags.
     */
    private fun serialize(details: VideoDetails): Map<String, Any?> = mapOf(
        "sourceUri" to copyFile(details.sourceUri),
        "durationMs" to details.durationMs,
        "fromMs" to details.playFromMs,
        "speed" to details.speed,
        "toMs" to details.playToMs,
        "rotation" to details.rotation.angle,
        "type" to details.type.toString().lowercase(),
        "isPIP" to details.pipApplied,
        "containsAudio" to details.containsAudio
    )

    /**
     * equalizerId is the effect id of the first equalizer whose provided filter graph equals the
     * stored filter, or 0 when none matches. sourceUri and playUri are copied separately. If they
     * are the same Uri, the cache makes both keys hold one file name.
     */
    private fun serialize(equalizer: SerializableMusicEffectParams): Map<String, Any?> {
        val equalizerId = editorEffects.equalizer
            .firstOrNull {
                it.provide().filterGraph == equalizer.equalizerEffectFilter
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) } ?: 0L
        return mapOf(
            "sourceUri" to copyFile(equalizer.sourceUri),
            "title" to equalizer.sourceTitle,
            "artist" to equalizer.sourceArtist,
            "timelineIndex" to equalizer.timelineIndex,
            "sourceDurationMs" to equalizer.sourceDurationMs,
            "startOnSourceMs" to equalizer.startOnSourceMs,
            "durationMs" to equalizer.normalSpeedEffectDurationMs,
            "startOnTimelineMs" to equalizer.startOnTimelineMs,
            "volume" to equalizer.volume,
            "playUri" to copyFile(equalizer.playUri),
            "equalizerId" to equalizerId,
            "type" to equalizer.type.name.lowercase(),
        )
    }

    /**
     * The text's rendered bitmap is copied as its source file, so the image travels with its
     * appearance params. The creation timestamp goes under order.
     */
    private fun serialize(text: SerializableObjectEffectParams.Text): Map<String, Any?> = mapOf(
        "sourceUri" to copyFile(text.bitmapUri),
        "startOnTimelineMs" to text.startOnTimelineMs,
        "durationMs" to text.effectDurationMs,
        "appearanceParams" to serialize(text.appearanceParams),
        "coordinates" to serialize(text.coordinatesParams),
        "order" to text.creationTimestampMs
    )

    private fun serialize(sticker: SerializableObjectEffectParams.Sticker): Map<String, Any?> = mapOf(
        "sourceUri" to copyFile(sticker.uri),
        "startOnTimelineMs" to sticker.startOnTimelineMs,
        "durationMs" to sticker.effectDurationMs,
        "coordinates" to serialize(sticker.coordinatesParams),
        "order" to sticker.creationTimestampMs
    )

    /**
     * Positions are stored as fractions of the editor video size for the current aspect ratio,
     * taken from the editor's aspect settings first and the provider's default otherwise. Example:
     * size 720x1280, x 180, width 360 gives x1 0.25 and x2 0.75. The division is in Float, so a
     * zero width or height gives Infinity or NaN rather than an exception. Scale and rotation are
     * kept as they are.
     */
    private fun serialize(coordinates: ObjectEffectCoordinatesParams): Map<String, Float> {
        val optimalSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectRatio = editorSessionHelper.getAspectSettings()?.aspectRatio
            ?: aspectRatioProvider.provide()
        val size = mediaSizeResolver.resolveSize(optimalSize, aspectRatio)
        return mapOf(
            "x1" to coordinates.x / size.width,
            "y1" to coordinates.y / size.height,
            "x2" to (coordinates.x + coordinates.width) / size.width,
            "y2" to (coordinates.y + coordinates.height) / size.height,
            "scale" to coordinates.scale,
            "rotation" to coordinates.rotation
        )
    }

    /**
     * Colors are stored as the ARGB ints resolved from resources at export time, not as resource
     * ids. typefaceIndex is written as a string.
     */
    private fun serialize(params: TextOnVideoAppearanceParams): Map<String, Any?> = mapOf(
        "text" to params.text,
        "alignmentType" to params.alignmentType,
        "typefaceIndex" to params.typefaceIndex.toString(),
        "isTextFillBackground" to params.isTextFillBackground,
        "foregroundColor" to ContextCompat.getColor(context, params.foregroundColorRes),
        "backgroundColor" to ContextCompat.getColor(context, params.backgroundColorRes),
        "textFontName" to params.textFontName,
    )

    /**
     * The cast requires the editor session's effects to hold the serialized form. Object effects
     * are split by subclass into text and sticker lists, and other subclasses are left out. color
     * is the lowercased title, or null when no color effect is set.
     */
    private fun serialize(session: EditorSession): Map<String, Any?> {
        val serializedEffects =
            session.effects.value as SessionJsonSerializer.SerializedEditorEffects
        return mapOf(
            "volume" to serializedEffects.videoVolume,
            "color" to serializedEffects.color?.title?.lowercase(),
            "musicEffects" to serializedEffects.musicEffects.map(::serialize),
            "visualEffects" to serializedEffects.visualEffects
                // effects of type 6 are left out of the export
                .filter { it.type != 6 }
                .map(::serialize),
            "textEffects" to serializedEffects.objectEffects
                .filterIsInstance<SerializableObjectEffectParams.Text>()
                .map(::serialize),
            "stickerEffects" to serializedEffects.objectEffects
                .filterIsInstance<SerializableObjectEffectParams.Sticker>()
                .map(::serialize),
        )
    }

    private fun serialize(effect: SerializableTimedEffectParams): Map<String, Any> {
        val id = when (effect.type) {
            1 -> editorEffects.visual.firstOrNull {
                it.clazz.simpleName == effect.drawableClassName
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
            3 -> editorEffects.time.firstOrNull {
                it.clazz.simpleName == effect.drawableClassName
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
            4 -> EDITOR_MASK_EFFECT_ID
            8 -> editorEffects.transitions.firstOrNull {
                it.clazz.simpleName == effect.drawableClassName
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
            else -> null
        } ?: return emptyMap()
        val additionalData =
            Uri.parse(effect.additionalInfo).lastPathSegment ?: effect.additionalInfo

        return mapOf(
            "startOnTimelineMs" to effect.startOnTimelineMs,
            "durationMs" to effect.effectDurationMs,
            "id" to id,
            "info" to additionalData
        )
    }

    /**
     * Each transition class name becomes its effect id, or 0 when no transition matches, so list
     * positions stay aligned with the session's transitions. aspect is 0.0 for Original, and
     * otherwise the ratio from the AspectSettings cast, which fails for any other type.
     */
    private fun serialize(session: VideoTrimmerSession): Map<String, Any> {
        val transitions = session.transitions.value.map { drawableClassName ->
            editorEffects.transitions.firstOrNull {
                it.clazz.simpleName == drawableClassName
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) } ?: 0L
        }
        return mapOf(
            "transitions" to transitions,
            "aspect" to when (val aspect = session.aspect.value) {
                is EditorAspectSettings.Original -> 0.0
                else -> (aspect as AspectSettings).aspectRatio.aspect
            }
        )
    }

    private companion object {
        const val META_FILE_NAME = "exported_draft_meta.json"
    }
}
