/*
 * Converts effect parameter objects to org.json objects and back: text, sticker and blur overlays,
 * music tracks, timed effects, auto cut effect lists and auto cut themes. Each nested object pairs
 * a create...JsonObject writer with an extract reader. The writer builds a JSONObject from a map
 * of key to value. The reader walks a JSONArray, or for the containers a single JSONObject, and
 * rebuilds the parameter objects. Timing and coordinate keys are declared once at the bottom of
 * the outer object and shared by the nested formats, so each key must stay identical on both
 * sides. Readers skip malformed elements instead of failing the whole list.
 */
package com.fenriro.sdk.veui.data

import android.os.ParcelUuid
import androidx.core.net.toUri
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON serialization of object on video effects:
 * - [SerializableObjectEffectParams.Text]
 * - [SerializableObjectEffectParams.Sticker]
 * - [SerializableObjectEffectParams.Blur]
 * Also includes music, timed and auto cut effects.
 * @see SerializableObjectEffectParams
 */
internal object SerializableObjectEffect {
    /**
     * A text overlay is one flat JSON object holding uuid, bitmap uri and timing, plus two nested
     * objects: appearance, built by this object's own toJson, and coordinates, built by the outer
     * toJson.
     */
    object Text {
        const val KEY = "textOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_APPEARANCE_PARAMS = "appearance_params"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"

        /**
         * These appearance keys live inside the nested appearance_params object, not beside the
         * top-level keys, so a name such as text cannot clash with them.
         */
        private const val FIELD_APPEARANCE_TEXT = "text"
        private const val FIELD_APPEARANCE_ALIGNMENT_TYPE = "alignment_type"
        private const val FIELD_APPEARANCE_TEXT_FILL_BACKGROUND = "text_fill_background"
        private const val FIELD_APPEARANCE_TYPEFACE_INDEX = "typeface_index"
        private const val FIELD_APPEARANCE_FOREGROUND_COLOR_RES = "foreground_color"
        private const val FIELD_APPEARANCE_BACKGROUND_COLOR_RES = "background_color"
        private const val FIELD_APPEARANCE_TEXT_FONT_NAME = "text_font_name"
        /**
         * The caption flag and link are also written inside the appearance object. On read they go
         * through getBooleanOrNull and getStringOrNull: a null result becomes false for the flag
         * and is kept as is for the link.
         */
        private const val FIELD_IS_CAPTION_EFFECT = "is_caption_effect"
        private const val FIELD_LINK = "link"

        /**
         * Uuid and bitmap uri are written as strings and parsed back with ParcelUuid.fromString
         * and toUri. Both nested params go in as JSONObject values, which extractTextEffects
         * relies on because it reads them with getJSONObject; toJson(coordinatesParams) resolves
         * to the outer helper by parameter type.
         */
        fun createTextEffectJsonObject(textEffect: SerializableObjectEffectParams.Text): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_UUID to textEffect.uuid.toString(),
                    FIELD_BITMAP_URI to textEffect.bitmapUri.toString(),
                    FIELD_START_TIME_MS to textEffect.startOnTimelineMs,
                    FIELD_DURATION_MS to textEffect.effectDurationMs,
                    FIELD_TIMELINE_INDEX to textEffect.timelineIndex,
                    FIELD_APPEARANCE_PARAMS to toJson(textEffect.appearanceParams),
                    FIELD_COORDINATES_PARAMS to toJson(textEffect.coordinatesParams),
                    FIELD_CREATION_TIMESTAMP_MS to textEffect.creationTimestampMs,
                )
            )

        /**
         * Rebuilds text effects in array order. Example: three elements where the second lacks
         * coordinates_params yield a two-item list holding the first and the third. An empty array
         * yields an empty list.
         */
        fun extractTextEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Text> {
            val effects = mutableListOf<SerializableObjectEffectParams.Text>()
            for (i in 0 until sourceJsonArray.length()) {
                // runCatching traps any throwable raised while reading this element: a non-object
                // element, a missing key, a wrong value type or a bad uuid. onSuccess appends only
                // a fully constructed effect, so a partly read element never enters the list.
                runCatching {
                    val textEffect = sourceJsonArray.getJSONObject(i)

                    // ParcelUuid.fromString throws on a malformed uuid string, which sends this
                    // element down the skip path.
                    val uuid = ParcelUuid.fromString(textEffect.getString(FIELD_UUID))
                    val appearanceParams = toTextOnVideoAppearanceParams(
                        textEffect.getJSONObject(FIELD_APPEARANCE_PARAMS)
                    )
                    val coordinatesParams = toObjectEffectCoordinatesParams(
                        textEffect.getJSONObject(FIELD_COORDINATES_PARAMS)
                    )
                    val bitmapUri = textEffect.getString(FIELD_BITMAP_URI).toUri()
                    val startOnTimelineMs = textEffect.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = textEffect.getLong(FIELD_DURATION_MS)
                    val timelineIndex = textEffect.getInt(FIELD_TIMELINE_INDEX)
                    val creationTimestampMs = textEffect.getLong(FIELD_CREATION_TIMESTAMP_MS)

                    SerializableObjectEffectParams.Text(
                        uuid = uuid,
                        coordinatesParams = coordinatesParams,
                        startOnTimelineMs = startOnTimelineMs,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = timelineIndex,
                        creationTimestampMs = creationTimestampMs,
                        bitmapUri = bitmapUri,
                        appearanceParams = appearanceParams,
                    )
                }.onSuccess {
                    effects += it
                }
            }
            // The result can be shorter than the source array, by one for every skipped element.
            return effects
        }

        /**
         * Inverse of toTextOnVideoAppearanceParams below. Any key the reader fetches with a
         * throwing getter must be written here with a compatible type, or text effects saved
         * without it are dropped on load.
         */
        private fun toJson(appearance: TextOnVideoAppearanceParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_APPEARANCE_TEXT to appearance.text,
                    FIELD_APPEARANCE_ALIGNMENT_TYPE to appearance.alignmentType,
                    FIELD_APPEARANCE_TYPEFACE_INDEX to appearance.typefaceIndex,
                    FIELD_APPEARANCE_TEXT_FILL_BACKGROUND to appearance.isTextFillBackground,
                    FIELD_APPEARANCE_FOREGROUND_COLOR_RES to appearance.foregroundColorRes,
                    FIELD_APPEARANCE_BACKGROUND_COLOR_RES to appearance.backgroundColorRes,
                    FIELD_APPEARANCE_TEXT_FONT_NAME to appearance.textFontName,
                    FIELD_IS_CAPTION_EFFECT to appearance.isCaptionEffect,
                    FIELD_LINK to appearance.link,
                )
            )

        /**
         * Text, alignment, both colors, typeface index and the fill flag use throwing getters. A
         * missing or mistyped one propagates to the runCatching in extractTextEffects and drops
         * the whole text effect. Example: when getStringOrNull yields null for text_font_name,
         * textFontName becomes the empty string and the effect still loads.
         */
        private fun toTextOnVideoAppearanceParams(json: JSONObject): TextOnVideoAppearanceParams {
            val text = json.getString(FIELD_APPEARANCE_TEXT)
            val alignmentType = json.getInt(FIELD_APPEARANCE_ALIGNMENT_TYPE)
            val foregroundColorRes = json.getInt(FIELD_APPEARANCE_FOREGROUND_COLOR_RES)
            val backgroundColorRes = json.getInt(FIELD_APPEARANCE_BACKGROUND_COLOR_RES)
            val typefaceIndex = json.getInt(FIELD_APPEARANCE_TYPEFACE_INDEX)
            val isTextFillBackground = json.getBoolean(FIELD_APPEARANCE_TEXT_FILL_BACKGROUND)
            val textFontName = json.getStringOrNull(FIELD_APPEARANCE_TEXT_FONT_NAME) ?: ""
            val isCaptionEffect = json.getBooleanOrNull(FIELD_IS_CAPTION_EFFECT) ?: false
            val link = json.getStringOrNull(FIELD_LINK)
            return TextOnVideoAppearanceParams(
                text = text,
                link = link,
                alignmentType = alignmentType,
                foregroundColorRes = foregroundColorRes,
                backgroundColorRes = backgroundColorRes,
                typefaceIndex = typefaceIndex,
                isTextFillBackground = isTextFillBackground,
                textFontName = textFontName,
                isCaptionEffect = isCaptionEffect,
            )
        }
    }

    /**
     * Stickers store a content uri, a title and a hi-res flag and url beside the shared timing and
     * coordinates keys. Unlike text, they have no appearance object.
     */
    object Sticker {
        const val KEY = "gifOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_URI = "uri"
        private const val FIELD_TITLE = "title"
        private const val FIELD_IS_HI_RES = "is_hi_res"
        private const val FIELD_HI_RES_URL = "hi_res_url"

        /**
         * The written keys match what extractStickerEffects requires. Title, is_hi_res and
         * hi_res_url are all read with throwing getters, so stickers saved without one of them are
         * skipped on load.
         */
        fun createStickerEffectJsonObject(effect: SerializableObjectEffectParams.Sticker): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_UUID to effect.uuid.toString(),
                    FIELD_URI to effect.uri.toString(),
                    FIELD_START_TIME_MS to effect.startOnTimelineMs,
                    FIELD_DURATION_MS to effect.effectDurationMs,
                    FIELD_TIMELINE_INDEX to effect.timelineIndex,
                    FIELD_TITLE to effect.title,
                    FIELD_COORDINATES_PARAMS to toJson(effect.coordinatesParams),
                    FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,
                    FIELD_IS_HI_RES to effect.isHiRes,
                    FIELD_HI_RES_URL to effect.hiResUrl
                )
            )

        /**
         * Uses the same per-element runCatching scheme as the text reader. An element that throws,
         * for instance on a missing hi_res_url, is skipped, and the rest keep array order.
         */
        fun extractStickerEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Sticker> {
            val effects = mutableListOf<SerializableObjectEffectParams.Sticker>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    val stickerEffect = sourceJsonArray.getJSONObject(i)

                    val uuid = ParcelUuid.fromString(stickerEffect.getString(FIELD_UUID))
                    val coordinatesParams = toObjectEffectCoordinatesParams(
                        stickerEffect.getJSONObject(FIELD_COORDINATES_PARAMS)
                    )
                    val startOnTimelineMs = stickerEffect.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = stickerEffect.getLong(FIELD_DURATION_MS)
                    val timelineIndex = stickerEffect.getInt(FIELD_TIMELINE_INDEX)
                    val creationTimestampMs = stickerEffect.getLong(FIELD_CREATION_TIMESTAMP_MS)
                    val uri = stickerEffect.getString(FIELD_URI).toUri()
                    val title = stickerEffect.getString(FIELD_TITLE)
                    val isHiRes = stickerEffect.getBoolean(FIELD_IS_HI_RES)
                    val hiResUrl = stickerEffect.getString(FIELD_HI_RES_URL)

                    SerializableObjectEffectParams.Sticker(
                        uuid = uuid,
                        coordinatesParams = coordinatesParams,
                        startOnTimelineMs = startOnTimelineMs,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = timelineIndex,
                        creationTimestampMs = creationTimestampMs,
                        uri = uri,
                        title = title,
                        isHiRes = isHiRes,
                        hiResUrl = hiResUrl,
                    )
                }.onSuccess {
                    effects += it
                }
            }
            return effects
        }
    }

    /**
     * A music track keeps its source uri, title and artist, its position inside the source, its
     * timeline placement, and playback settings such as volume, equalizer, play uri and type. It
     * also keeps fade durations and optional cover url, track url and subtitle strings.
     */
    object Music {
        const val KEY = "musicOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_SOURCE_URI = "source_uri"
        private const val FIELD_SOURCE_TITLE = "source_title"
        private const val FIELD_SOURCE_ARTIST = "source_artist"
        private const val FIELD_SOURCE_DURATION_MS = "source_duration"
        private const val FIELD_START_ON_SOURCE_MS = "start_on_source"
        private const val FIELD_VOLUME = "volume"
        private const val FIELD_PLAY_URI = "transformed_uri"
        private const val FIELD_EQUALIZER_EFFECT_NAME = "equalizer_effect"
        private const val FIELD_TYPE = "type"
        private const val FIELD_NORMAL_SPEED_DURATION_MS = "normal_speed_duration"
        private const val FIELD_INITIAL_URI = "initial_uri"
        private const val FIELD_FADE_IN_DURATION = "fade_in_duration"
        private const val FIELD_FADE_OUT_DURATION = "fade_out_duration"
        private const val FIELD_COVER_URL = "cover_url"
        private const val FIELD_SOURCE_TRACK_URL = "source_track_url"
        private const val FIELD_SUBTITLE = "subtitle"

        /**
         * The enum type is stored by its name. The fade effect is flattened into two top-level
         * longs instead of a nested object, and extractMusicEffects rebuilds both.
         */
        fun createMusicEffectJsonObject(effect: SerializableMusicEffectParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_UUID to effect.uuid.toString(),
                    FIELD_SOURCE_URI to effect.sourceUri.toString(),
                    FIELD_SOURCE_TITLE to effect.sourceTitle,
                    FIELD_SOURCE_ARTIST to effect.sourceArtist,
                    FIELD_TIMELINE_INDEX to effect.timelineIndex,
                    FIELD_SOURCE_DURATION_MS to effect.sourceDurationMs,
                    FIELD_START_ON_SOURCE_MS to effect.startOnSourceMs,
                    FIELD_DURATION_MS to effect.effectDurationMs,
                    FIELD_START_TIME_MS to effect.startOnTimelineMs,
                    FIELD_VOLUME to effect.volume,
                    FIELD_PLAY_URI to effect.playUri.toString(),
                    FIELD_EQUALIZER_EFFECT_NAME to effect.equalizerEffectFilter,
                    FIELD_TYPE to effect.type.name,
                    FIELD_NORMAL_SPEED_DURATION_MS to effect.normalSpeedEffectDurationMs,
                    FIELD_INITIAL_URI to effect.initialUri.toString(),
                    FIELD_FADE_IN_DURATION to effect.fadeEffect.fadeInDurationMs,
                    FIELD_FADE_OUT_DURATION to effect.fadeEffect.fadeOutDurationMs,
                    FIELD_COVER_URL to effect.coverUrl,
                    FIELD_SOURCE_TRACK_URL to effect.sourceTrackUrl,
                    FIELD_SUBTITLE to effect.subtitle
                )
            )

        /**
         * Most fields use throwing getters. Artist and equalizer go through getStringOrNull and
         * may end up null. Cover url, track url and subtitle use optString, which returns an empty
         * string for an absent key. A failure skips only that element.
         */
        fun extractMusicEffects(sourceJsonArray: JSONArray): List<SerializableMusicEffectParams> {
            val effects = mutableListOf<SerializableMusicEffectParams>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    val musicEffect = sourceJsonArray.getJSONObject(i)

                    val uuid = ParcelUuid.fromString(musicEffect.getString(FIELD_UUID))
                    val sourceUri = musicEffect.getString(FIELD_SOURCE_URI).toUri()
                    val sourceTitle = musicEffect.getString(FIELD_SOURCE_TITLE)
                    val sourceArtist = musicEffect.getStringOrNull(FIELD_SOURCE_ARTIST)
                    val timelineIndex = musicEffect.getInt(FIELD_TIMELINE_INDEX)
                    val sourceDurationMs = musicEffect.getLong(FIELD_SOURCE_DURATION_MS)
                    val startOnSourceMs = musicEffect.getLong(FIELD_START_ON_SOURCE_MS)
                    val effectDurationMs = musicEffect.getLong(FIELD_DURATION_MS)
                    val startOnTimelineMs = musicEffect.getLong(FIELD_START_TIME_MS)
                    val volume = musicEffect.getFloat(FIELD_VOLUME)
                    val playUri = musicEffect.getString(FIELD_PLAY_URI).toUri()
                    val equalizerEffectFilter = musicEffect.getStringOrNull(FIELD_EQUALIZER_EFFECT_NAME)
                    // valueOf throws IllegalArgumentException for a name that MusicEffectType does
                    // not declare. Entries saved under a renamed or removed constant are therefore
                    // skipped by runCatching rather than mapped to a default.
                    val type = musicEffect.getString(FIELD_TYPE).let { MusicEffectType.valueOf(it) }
                    val normalSpeedEffectDurationMs = musicEffect.getLong(FIELD_NORMAL_SPEED_DURATION_MS)
                    val initialUri = musicEffect.getString(FIELD_INITIAL_URI).toUri()
                    // The two durations are passed by position, fade-in first, so they must stay
                    // in the order of the FadeEffect constructor parameters.
                    val fadeEffect = FadeEffect(
                        musicEffect.getLong(FIELD_FADE_IN_DURATION),
                        musicEffect.getLong(FIELD_FADE_OUT_DURATION),
                    )
                    // With optString, entries that lack these three keys still load, each with an
                    // empty string in place of the value.
                    val coverUrl = musicEffect.optString(FIELD_COVER_URL)
                    val sourceTrackUrl = musicEffect.optString(FIELD_SOURCE_TRACK_URL)
                    val subtitle = musicEffect.optString(FIELD_SUBTITLE)

                    SerializableMusicEffectParams(
                        uuid = uuid,
                        sourceUri = sourceUri,
                        playUri = playUri,
                        equalizerEffectFilter = equalizerEffectFilter,
                        sourceDurationMs = sourceDurationMs,
                        startOnSourceMs = startOnSourceMs,
                        startOnTimelineMs = startOnTimelineMs,
                        volume = volume,
                        timelineIndex = timelineIndex,
                        sourceTitle = sourceTitle,
                        effectDurationMs = effectDurationMs,
                        type = type,
                        normalSpeedEffectDurationMs = normalSpeedEffectDurationMs,
                        initialUri = initialUri,
                        sourceArtist = sourceArtist,
                        fadeEffect = fadeEffect,
                        coverUrl = coverUrl,
                        sourceTrackUrl = sourceTrackUrl,
                        subtitle = subtitle
                    )
                }.onSuccess {
                    effects += it
                }
            }
            return effects
        }
    }

    /**
     * Wraps a list of timed effects in one effects array and delegates each element to
     * TimedEffect.
     */
    object AutoCut {
        const val KEY = "autocut"

        private const val FIELD_EFFECTS = "effects"

        fun createAutoCutEffectsJsonObject(effects: SerializableAutoCutEffectsParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_EFFECTS to JSONArray().apply {
                        effects.effects.forEach { put(TimedEffect.createTimedEffectJsonObject(it)) }
                    }
                )
            )

        /**
         * A missing or non-array effects value becomes an empty JSONArray, since optJSONArray
         * returns null then. The result is therefore never null: {} gives an empty effect list.
         * Bad elements inside the array are skipped by extractTimedEffects.
         */
        fun extractAutoCutEffects(jsonObject: JSONObject): SerializableAutoCutEffectsParams {
            val effectsJsonArray = jsonObject.optJSONArray(FIELD_EFFECTS) ?: JSONArray()
            val effects = TimedEffect.extractTimedEffects(effectsJsonArray)
            return SerializableAutoCutEffectsParams(effects)
        }
    }

    /**
     * A timed effect is a drawable class name, an integer type and a free-form additional info
     * string on a start and duration. It has no uuid, timeline index or coordinates.
     */
    object TimedEffect {
        const val KEY = "timedEffectsOnVideo"

        private const val FIELD_CLASS_NAME = "class_name"
        private const val FIELD_TYPE = "type"
        private const val FIELD_ADDITIONAL_INFO = "additional_info"

        /**
         * AutoCut and AutoCutTheme call this for their array elements, so its key set defines the
         * element format of all three effect arrays.
         */
        fun createTimedEffectJsonObject(effect: SerializableTimedEffectParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_CLASS_NAME to effect.drawableClassName,
                    FIELD_START_TIME_MS to effect.startOnTimelineMs,
                    FIELD_DURATION_MS to effect.effectDurationMs,
                    FIELD_TYPE to effect.type,
                    FIELD_ADDITIONAL_INFO to effect.additionalInfo
                )
            )

        /**
         * All five fields are required. An element missing additional_info, for example, is
         * skipped. When the array comes from an AutoCut or AutoCutTheme reader, a skipped element
         * only shortens that list, and the enclosing object still loads.
         */
        fun extractTimedEffects(sourceJsonArray: JSONArray): List<SerializableTimedEffectParams> {
            val effects = mutableListOf<SerializableTimedEffectParams>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    val timedEffect = sourceJsonArray.getJSONObject(i)

                    val className = timedEffect.getString(FIELD_CLASS_NAME)
                    val startOnTimelineMs = timedEffect.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = timedEffect.getLong(FIELD_DURATION_MS)
                    val type = timedEffect.getInt(FIELD_TYPE)
                    val additionalInfo = timedEffect.getString(FIELD_ADDITIONAL_INFO)

                    SerializableTimedEffectParams(
                        drawableClassName = className,
                        startOnTimelineMs = startOnTimelineMs,
                        effectDurationMs = effectDurationMs,
                        type = type,
                        additionalInfo = additionalInfo,
                    )
                }.onSuccess {
                    effects += it
                }
            }
            return effects
        }
    }

    /**
     * A theme bundles track metadata with its own list of timed effects. It has no KEY; in this
     * file it is written only as an element of the AutoCutThemes themes array.
     */
    object AutoCutTheme {
        private const val FIELD_TRACK_ID = "trackId"
        private const val FIELD_TRACK_NAME = "trackName"
        private const val FIELD_TRACK_ARTIST = "trackArtist"
        private const val FIELD_TRACK_URL = "trackUrl"
        private const val FIELD_TRACK_COVER_URL = "trackCoverUrl"
        private const val FIELD_TRACK_DURATION = "trackDuration"
        private const val FIELD_SUBTITLE = "subtitle"
        private const val FIELD_EFFECTS = "effects"

        /**
         * The effects value is a JSONArray built from the collection of JSONObjects that
         * TimedEffect produces, one per effect.
         */
        fun createAutoCutThemeJsonObject(autoCutTheme: SerializableAutoCutTheme): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_TRACK_ID to autoCutTheme.trackId,
                    FIELD_TRACK_NAME to autoCutTheme.trackName,
                    FIELD_TRACK_ARTIST to autoCutTheme.trackArtist,
                    FIELD_TRACK_URL to autoCutTheme.trackUrl,
                    FIELD_TRACK_COVER_URL to autoCutTheme.trackCoverUrl,
                    FIELD_TRACK_DURATION to autoCutTheme.trackDuration,
                    FIELD_SUBTITLE to autoCutTheme.subtitle,
                    FIELD_EFFECTS to JSONArray(autoCutTheme.effects.map(TimedEffect::createTimedEffectJsonObject)),
                )
            )

        /**
         * Every scalar is read with optString or optLong, so a missing key gives an empty string
         * or 0 instead of an exception. An element is skipped only when something still throws,
         * such as the element not being a JSON object. Example: {"trackName":"A"} yields trackName
         * A, trackDuration 0, the other strings empty and no effects.
         */
        fun extractAutoCutThemeJsonObject(sourceJsonArray: JSONArray): List<SerializableAutoCutTheme> {
            val themes = mutableListOf<SerializableAutoCutTheme>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    val timedEffect = sourceJsonArray.getJSONObject(i)

                    val trackId = timedEffect.optString(FIELD_TRACK_ID)
                    val trackName = timedEffect.optString(FIELD_TRACK_NAME)
                    val trackArtist = timedEffect.optString(FIELD_TRACK_ARTIST)
                    val trackUrl = timedEffect.optString(FIELD_TRACK_URL)
                    val trackCoverUrl = timedEffect.optString(FIELD_TRACK_COVER_URL)
                    val trackDuration = timedEffect.optLong(FIELD_TRACK_DURATION)
                    val subtitle = timedEffect.optString(FIELD_SUBTITLE)
                    // A missing effects array gives the theme an empty effect list; the theme
                    // itself is not dropped.
                    val effectsJsonArray = timedEffect.optJSONArray(FIELD_EFFECTS) ?: JSONArray()
                    val effects = TimedEffect.extractTimedEffects(effectsJsonArray)

                    SerializableAutoCutTheme(
                        trackId = trackId,
                        trackName = trackName,
                        trackArtist = trackArtist,
                        trackUrl = trackUrl,
                        trackCoverUrl = trackCoverUrl,
                        trackDuration = trackDuration,
                        subtitle = subtitle,
                        effects = effects,
                    )
                }.onSuccess {
                    themes += it
                }
            }
            return themes
        }
    }

    /**
     * Top-level container pairing the list of themes with the index of the selected one.
     */
    object AutoCutThemes {
        const val KEY = "autocutThemes"

        private const val FIELD_SELECTED_INDEX = "selectedIndex"
        private const val FIELD_THEMES = "themes"

        fun createAutoCutThemesJsonObject(autoCutTheme: SerializableAutoCutThemeParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_SELECTED_INDEX to autoCutTheme.selectedThemeIndex,
                    FIELD_THEMES to JSONArray(autoCutTheme.themes.map(AutoCutTheme::createAutoCutThemeJsonObject))
                )
            )

        /**
         * Returns null only when themes is absent or not an array; an empty array still gives a
         * result. selectedIndex defaults to 0 through optInt and is kept as stored. If a theme
         * element is skipped, later themes shift down one position while the index stays the same.
         * Example: {"themes":[]} gives index 0 and no themes, while {} gives null.
         */
        fun extractAutoCutThemeParams(jsonObject: JSONObject): SerializableAutoCutThemeParams? {
            val selectedIndex = jsonObject.optInt(FIELD_SELECTED_INDEX)
            val themesJsonArray = jsonObject.optJSONArray(FIELD_THEMES)
            return if (themesJsonArray != null) {
                val themes = AutoCutTheme.extractAutoCutThemeJsonObject(themesJsonArray)
                SerializableAutoCutThemeParams(selectedIndex, themes)
            } else null
        }
    }

    /**
     * Blur overlays hold timing and coordinates like text and stickers. They add a title with its
     * index, a type string, a bitmap uri and an integer square size.
     */
    object Blur {
        const val KEY = "pixelateOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_TITLE = "title"
        private const val FIELD_TITLE_INDEX = "title_index"
        private const val FIELD_TYPE = "type"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_SQUARE_SIZE = "square_size"

        /**
         * The first group of keys is shared with the other overlays and the second is
         * blur-specific. extractBlurEffects reads every key back with a throwing getter.
         */
        fun createBlurEffectJsonObject(effect: SerializableObjectEffectParams.Blur): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_UUID to effect.uuid.toString(),
                    FIELD_START_TIME_MS to effect.startOnTimelineMs,
                    FIELD_DURATION_MS to effect.effectDurationMs,
                    FIELD_TIMELINE_INDEX to effect.timelineIndex,
                    FIELD_COORDINATES_PARAMS to toJson(effect.coordinatesParams),
                    FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,

                    FIELD_TITLE to effect.title,
                    FIELD_TITLE_INDEX to effect.titleIndex,
                    FIELD_TYPE to effect.type,
                    FIELD_BITMAP_URI to effect.bitmapUri.toString(),
                    FIELD_SQUARE_SIZE to effect.squareSize,
                )
            )

        /**
         * Uses the same skip-on-failure loop as the other readers. title_index and square_size use
         * getInt, and title and type use getString, so a missing one drops the element.
         */
        fun extractBlurEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Blur> {
            val effects = mutableListOf<SerializableObjectEffectParams.Blur>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    val blurEffect = sourceJsonArray.getJSONObject(i)

                    val uuid = ParcelUuid.fromString(blurEffect.getString(FIELD_UUID))
                    val coordinatesParams = toObjectEffectCoordinatesParams(
                        blurEffect.getJSONObject(FIELD_COORDINATES_PARAMS)
                    )
                    val startOnTimelineMs = blurEffect.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = blurEffect.getLong(FIELD_DURATION_MS)
                    val timelineIndex = blurEffect.getInt(FIELD_TIMELINE_INDEX)
                    val creationTimestampMs = blurEffect.getLong(FIELD_CREATION_TIMESTAMP_MS)

                    val titleIndex = blurEffect.getInt(FIELD_TITLE_INDEX)
                    val bitmapUri = blurEffect.getString(FIELD_BITMAP_URI).toUri()
                    val squareSize = blurEffect.getInt(FIELD_SQUARE_SIZE)
                    val title = blurEffect.getString(FIELD_TITLE)
                    val type = blurEffect.getString(FIELD_TYPE)

                    SerializableObjectEffectParams.Blur(
                        uuid = uuid,
                        coordinatesParams = coordinatesParams,
                        startOnTimelineMs = startOnTimelineMs,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = timelineIndex,
                        creationTimestampMs = creationTimestampMs,
                        title = title,
                        titleIndex = titleIndex,
                        type = type,
                        bitmapUri = bitmapUri,
                        squareSize = squareSize,
                    )
                }.onSuccess {
                    effects += it
                }
            }
            return effects
        }
    }

    /**
     * Coordinate keys used by the two private helpers below for text, sticker and blur. They sit
     * in the nested coordinates_params object, so x and y never meet the top-level keys.
     */
    private const val FIELD_COORDINATES_X = "x"
    private const val FIELD_COORDINATES_Y = "y"
    private const val FIELD_COORDINATES_WIDTH = "width"
    private const val FIELD_COORDINATES_HEIGHT = "height"
    private const val FIELD_COORDINATES_SCAlE = "scale"
    private const val FIELD_COORDINATES_ROTATION = "rotation"

    /**
     * This helper is private to the outer object but callable from the nested objects. Inside
     * Text, overload resolution by parameter type picks this version for coordinates and Text's
     * own toJson for appearance.
     */
    private fun toJson(coordinates: ObjectEffectCoordinatesParams): JSONObject =
        JSONObject(
            mapOf(
                FIELD_COORDINATES_X to coordinates.x,
                FIELD_COORDINATES_Y to coordinates.y,
                FIELD_COORDINATES_WIDTH to coordinates.width,
                FIELD_COORDINATES_HEIGHT to coordinates.height,
                FIELD_COORDINATES_SCAlE to coordinates.scale,
                FIELD_COORDINATES_ROTATION to coordinates.rotation,
            )
        )

    /**
     * All six values are required through the getFloat extension. A failure propagates to the
     * caller's runCatching and drops the whole overlay, not just its coordinates.
     */
    private fun toObjectEffectCoordinatesParams(json: JSONObject): ObjectEffectCoordinatesParams =
        ObjectEffectCoordinatesParams(
            x = json.getFloat(FIELD_COORDINATES_X),
            y = json.getFloat(FIELD_COORDINATES_Y),
            width = json.getFloat(FIELD_COORDINATES_WIDTH),
            height = json.getFloat(FIELD_COORDINATES_HEIGHT),
            scale = json.getFloat(FIELD_COORDINATES_SCAlE),
            rotation = json.getFloat(FIELD_COORDINATES_ROTATION),
        )

    /**
     * start_time and duration are used by Text, Sticker, Music, TimedEffect and Blur.
     * timeline_index is used by all of these except TimedEffect, and creation_timestamp only by
     * the three overlays. As compile-time constants of the enclosing object, they are visible to
     * the nested objects declared above. Renaming one changes several formats at once, and entries
     * saved under the old name are then skipped.
     */
    private const val FIELD_START_TIME_MS = "start_time"
    private const val FIELD_DURATION_MS = "duration"
    private const val FIELD_TIMELINE_INDEX = "timeline_index"
    private const val FIELD_CREATION_TIMESTAMP_MS = "creation_timestamp"
}
