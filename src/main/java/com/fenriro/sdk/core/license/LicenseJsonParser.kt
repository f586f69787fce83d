/*
 * Turns a license token string into a License, or into null. The public parse builds a JSON object
 * from the raw text and passes it to parseTokenJson. That method reads the top-level face AR
 * fields, the platform list and an optional time bomb. It then fills the video editor flags in one
 * of three ways: from a veSdk object, from a veSdk string equal to "*", or from a veApi object. A
 * token with none of these gives null, and malformed JSON or a missing required nested field
 * surfaces as JSONException.
 */
package com.fenriro.sdk.core.license

import com.fenriro.sdk.core.ext.getObjectOrNull

import java.util.GregorianCalendar

import org.json.JSONException as JsonException
import org.json.JSONObject as JsonObject

/**
 * Parses and validates JSON license token
 */
object LicenseJsonParser {

    private const val KEY_TOKEN_CLIENT_ID = "client_id"

    /** Key describes the key based analytics mode */
    private const val KEY_TOKEN_COLLECT_VE_ANALYTICS = "collectAnalytics"
    /**
     * Top-level boolean; collectAnalytics in the result is true only when this and the veSdk
     * analytics flag are both true.
     */
    private const val KEY_TOKEN_COLLECT_FACE_AR_ANALYTICS = "stats"
    /**
     * A true value here turns on supportsFaceAR even when the features key is absent.
     */
    private const val KEY_TOKEN_ENTERPRISE = "enterprise"

    /**
     * Can hold a JSON object with per-feature flags or the string "*" that grants the full feature
     * set.
     */
    private const val KEY_TOKEN_VE = "veSdk"
    /**
     * Only the presence of this key is checked, not its value.
     */
    private const val KEY_TOKEN_FACE_AR_FEATURES = "features"

    /** Keys describe the effects, effects support levels, and platforms which supported by the SDK */
    private const val KEY_TOKEN_VE_API = "veApi"
    /**
     * Objects nested inside veApi; each must hold an isEnabled boolean when present.
     */
    private const val KEY_TOKEN_VE_API_PLAYBACK = "playbackApi"
    private const val KEY_TOKEN_VE_API_EXPORT = "exportApi"
    private const val KEY_TOKEN_VE_PP_EFFECTS = "ppEffects"
    private const val KEY_TOKEN_FACE_AR_MAX_FACES = "max_faces"
    private const val KEY_TOKEN_AR_CLOUD_URL = "ar_cloud_url"
    /**
     * Optional array of platform names, matched against PLATFORM_NAME without regard to case.
     */
    private const val KEY_TOKEN_SUPPORTED_PLATFORMS = "platforms"

    /** Keys describe the time bomb: since and until dates */
    private const val KEY_TOKEN_TIME_BOMB = "time_bomb"
    /**
     * Month fields are one-based in the token and are shifted to Calendar's zero-based months
     * during parsing.
     */
    private const val KEY_TOKEN_TIME_BOMB_BEGIN_DAY = "day_begin"
    private const val KEY_TOKEN_TIME_BOMB_BEGIN_MONTH = "mon_begin"
    private const val KEY_TOKEN_TIME_BOMB_BEGIN_YEAR = "year_begin"
    private const val KEY_TOKEN_TIME_BOMB_END_DAY = "day_end"
    private const val KEY_TOKEN_TIME_BOMB_END_MONTH = "mon_end"
    private const val KEY_TOKEN_TIME_BOMB_END_YEAR = "year_end"
    private const val KEY_TOKEN_VE_IS_ENABLED = "isEnabled"

    private const val KEY_TOKEN_VE_SUPPORTS_PIP = "supportsPiP"
    private const val KEY_TOKEN_VE_SUPPORTS_FHD = "supportsFHD"
    private const val KEY_TOKEN_VE_SUPPORTS_BG_SEPARATION = "supportsBgSeparation"
    private const val KEY_TOKEN_VE_SUPPORTS_CLOSED_CAPTIONS = "supportClosedCaptions"
    private const val KEY_TOKEN_VE_SUPPORTS_AUTO_CUT = "supportAutoCut"
    private const val KEY_TOKEN_VE_SUPPORTS_MUSIC_LIBRARY = "supportMusicLibrary"
    /**
     * Only the presence of this top-level key is checked, so any value enables it.
     */
    private const val KEY_TOKEN_VE_SUPPORTS_SOUNDSTRIPE = "soundstripe"

    private const val PLATFORM_NAME = "Android"

    /** SDK phrase "use all possible sdk features","allow use all sdk featues" */
    private const val SUPPORT_ALL_FEATUES_SIGN = "*"

    /**
     * Effect ids granted when veSdk is "*"; duplicates would collapse anyway when the result is
     * turned into a set.
     */
    val allPpEffects = listOf(
        101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L, 109L, 110L,
        111L, 112L, 113L, 114L, 115L, 116L, 117L,
        120L, 121L, 122L, 123L, 124L, 125L, 126L, 127L,
        201L, 202L,
        301L, 302L, 303L, 304L, 305L, 306L, 307L,
    )

    private const val TAG = "LicenseJsonSerializer"

    /**
     * Platform verification token string
     * @return supported or not
     */
    private fun checkSupportPlatform(jsonResponse: JsonObject): Boolean {
        // A token with no platform list counts as supported on every platform.
        if (!jsonResponse.has(KEY_TOKEN_SUPPORTED_PLATFORMS)) {
            return true
        }
        var isAndroidSupported = false
        // getJSONArray throws JSONException if the value is not an array, and parse passes that
        // exception on to its caller.
        val supportsPlatform = jsonResponse.getJSONArray(KEY_TOKEN_SUPPORTED_PLATFORMS)
        val size = supportsPlatform.length()

        for (i in 0 until size) {
            // Case is ignored, so "android" and "ANDROID" both match.
            if (supportsPlatform.getString(i).equals(PLATFORM_NAME, ignoreCase = true)) {
                isAndroidSupported = true
                break
            }
        }

        return isAndroidSupported
    }

    /**
     * Parse whole token JSON
     * @return license, or null if the token has neither video editor SDK nor video editor API data
     */
    @Throws(JsonException::class)
    private fun parseTokenJson(tokenJson: JsonObject): License? {

        val faceARCollectAnalytics = tokenJson.optBoolean(KEY_TOKEN_COLLECT_FACE_AR_ANALYTICS, false)
        val isEnterprise = tokenJson.optBoolean(KEY_TOKEN_ENTERPRISE)
        // True whenever the features key exists, whatever its value holds.
        val noCloudRecognitionTokenData = tokenJson.has(KEY_TOKEN_FACE_AR_FEATURES)
        // Only an Int value is taken; a missing key or a string such as "2" gives the default of
        // 1.
        val maxFaces = when (val maxFacesOpt = tokenJson.opt(KEY_TOKEN_FACE_AR_MAX_FACES)) {
            is Int -> maxFacesOpt
            else -> 1
        }
        // Gives null when the key is missing or its value is not a string.
        val arCloudUrl = when (val arenaUrl = tokenJson.opt(KEY_TOKEN_AR_CLOUD_URL)) {
            is String -> arenaUrl
            else -> null
        }

        val isPlatformSupported = checkSupportPlatform(tokenJson)
        var veCollectAnalytics: Boolean
        var postProcessingEffects: List<Long> = emptyList()
        var ioSupportPip = false
        var ioSupportFHD = false
        var ioSupportBgSeparation = false
        var ioSupportClosedCaptions = false
        var isVeApplicable = false
        var isPlaybackVeApiEnabled = false
        var isExportVeApiEnabled = false
        var ioSupportAutoCut = false
        var ioSupportMusicLibrary = false
        val json: JsonObject? = tokenJson.optJSONObject(KEY_TOKEN_TIME_BOMB)
        val timeBombInfo = if (json != null) {
            // clear() resets all fields, including the time of day, so both dates fall at midnight
            // in the default time zone.
            val calendar = GregorianCalendar.getInstance().apply { clear() }
            val beginYear = json.getInt(KEY_TOKEN_TIME_BOMB_BEGIN_YEAR)
            // Calendar months start at zero, so a mon_begin of 3 becomes 2, which is March.
            val beginMonth = json.getInt(KEY_TOKEN_TIME_BOMB_BEGIN_MONTH) - 1
            val beginDay = json.getInt(KEY_TOKEN_TIME_BOMB_BEGIN_DAY)
            calendar.set(beginYear, beginMonth, beginDay)

            // getTime returns a new Date, so setting the end fields on the same calendar
            // afterwards leaves begin unchanged.
            val begin = calendar.time
            val end = calendar.apply {
                set(
                    json.getInt(KEY_TOKEN_TIME_BOMB_END_YEAR),
                    json.getInt(KEY_TOKEN_TIME_BOMB_END_MONTH) - 1,
                    json.getInt(KEY_TOKEN_TIME_BOMB_END_DAY)
                )
            }.time

            License.TimeBombInfo(begin, end)
        } else {
            null
        }

        // This is read from the top level, outside veSdk and veApi, so every branch below keeps
        // it.
        val ioSupportSoundStripe = tokenJson.has(KEY_TOKEN_VE_SUPPORTS_SOUNDSTRIPE)

        // If veSdk is absent or is a string, analytics defaults to true here, but it is later
        // ANDed with isVeApplicable.
        val jsonVe: JsonObject? = tokenJson.getObjectOrNull(KEY_TOKEN_VE)
        // faceAR collect analytics depends on veSdk
        veCollectAnalytics = jsonVe?.optBoolean(KEY_TOKEN_COLLECT_VE_ANALYTICS, false) ?: true


        // Order matters: the object form is tested first, then the "*" string, then veApi as the
        // fallback.
        when {
            // veSDK key can be a JSON object OR a string
            jsonVe != null -> {
                // effects list
                postProcessingEffects = jsonVe.optJSONArray(KEY_TOKEN_VE_PP_EFFECTS)?.let { array ->
                    List(array.length()) { index -> array.getLong(index) }
                } ?: emptyList()

                // key-based API is enabled
                isVeApplicable = true

                ioSupportPip = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_PIP, false)
                ioSupportFHD = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_FHD, false)
                ioSupportBgSeparation = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_BG_SEPARATION, false)
                ioSupportClosedCaptions = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_CLOSED_CAPTIONS, false)
                ioSupportAutoCut = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_AUTO_CUT, false)
                ioSupportMusicLibrary = jsonVe.optBoolean(KEY_TOKEN_VE_SUPPORTS_MUSIC_LIBRARY, false)
                isPlaybackVeApiEnabled = true
                isExportVeApiEnabled = true
            }
            // optString gives an empty string for a missing key, so only an exact "*" matches;
            // this branch leaves closed captions, auto cut and music library false.
            tokenJson.optString(KEY_TOKEN_VE) == SUPPORT_ALL_FEATUES_SIGN -> {
                postProcessingEffects = allPpEffects
                isVeApplicable = true
                isPlaybackVeApiEnabled = true
                isExportVeApiEnabled = true
                ioSupportFHD = true
                ioSupportPip = true
                ioSupportBgSeparation = true
            }
            else -> {
                // veApi token key is not found.
                val veApi = tokenJson.getObjectOrNull(KEY_TOKEN_VE_API) ?: return null

                // playback API enabled
                val playbackApi = veApi.getObjectOrNull(KEY_TOKEN_VE_API_PLAYBACK)
                // getBoolean throws JSONException when playbackApi is present but has no boolean
                // isEnabled.
                isPlaybackVeApiEnabled = playbackApi?.getBoolean(KEY_TOKEN_VE_IS_ENABLED) ?: false

                val exportApi = veApi.getObjectOrNull(KEY_TOKEN_VE_API_EXPORT)
                isExportVeApiEnabled = exportApi?.getBoolean(KEY_TOKEN_VE_IS_ENABLED) ?: false

                // In the veApi form, FHD is the only capability flag read; PiP and background
                // separation stay false, and supportsVeSdk stays false.
                ioSupportFHD = veApi.optBoolean(KEY_TOKEN_VE_SUPPORTS_FHD, false)

                // effects list
                postProcessingEffects = veApi.optJSONArray(KEY_TOKEN_VE_PP_EFFECTS)?.let { array ->
                    List(array.length()) { index -> array.getLong(index) }
                } ?: emptyList()
            }
        }

        // turning off if not supported by the token
        veCollectAnalytics = veCollectAnalytics && isVeApplicable

        // Example: with stats true and veSdk as "*", collectAnalytics is true, since the veSdk
        // analytics default of true survives and isVeApplicable is true. In the veApi branch it is
        // false, because isVeApplicable stays false.
        return License(
            collectAnalytics = faceARCollectAnalytics && veCollectAnalytics,
            timeBombInfo = timeBombInfo,
            supportsFaceAR = noCloudRecognitionTokenData || isEnterprise,
            maxFaces = maxFaces,
            postProcessingEffects = postProcessingEffects.toSet(),
            arCloudUrl = arCloudUrl,
            isPlatformSupported = isPlatformSupported,
            supportsPip = ioSupportPip,
            supportsFHD = ioSupportFHD,
            supportsBgSeparation = ioSupportBgSeparation,
            supportsVeSdk = isVeApplicable,
            supportsPlaybackApi = isPlaybackVeApiEnabled,
            supportsExportApi = isExportVeApiEnabled,
            supportsClosedCaptions = ioSupportClosedCaptions,
            supportsAutoCut = ioSupportAutoCut,
            supportsMusicLibrary = ioSupportMusicLibrary,
            supportsSoundstripe = ioSupportSoundStripe
        )
    }

    /**
     * Parse string with token JSON
     */
    @Throws(JsonException::class)
    fun parse(rawTokenJson: String): License? = parseTokenJson(JsonObject(rawTokenJson))
}
