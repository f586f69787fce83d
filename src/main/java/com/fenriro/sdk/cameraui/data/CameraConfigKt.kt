/*
 * Compile-time feature switches, asset folder names and recording limits for the camera UI. Only
 * SUPPORTS_SWITCH_FACING, SUPPORTS_CAMERA_EXTERNAL_MUSIC, SUPPORTS_CAMERA_SPEED_RECORDING and
 * BEAUTY_MASK are visible outside this file.
 */
package com.fenriro.sdk.cameraui.data

const val SUPPORTS_SWITCH_FACING = true
private const val START_FRONT_FACING_FIRST = true
private const val SAVE_LAST_CAMERA_FACING = true
private const val SUPPORTS_FLASHLIGHT = true
private const val SUPPORTS_MUTE_MIC = true
private const val SUPPORTS_GALLERY = true
private const val SWITCH_FACING_ON_DOUBLE_TAP = true
private const val SUPPORTS_MULTI_RECORDS = true
const val SUPPORTS_CAMERA_EXTERNAL_MUSIC = true
const val SUPPORTS_CAMERA_SPEED_RECORDING = true
private const val SHOW_VIDEO_DURATION_SWITCHER = true
private const val SUPPORTS_AUDIO_RATE_EQUALS_VIDEO_SPEED = false
private const val SHOW_CAMERA_INFO_AND_PERFORMANCE = false
private const val TAKE_PHOTO_ON_TAP = false
private const val COLOR_ASSETS_PATH = "luts"
private const val MASK_ASSETS_PATH = "effects"
const val BEAUTY_MASK = "Beauty"
/**
 * Durations are in milliseconds: a recorded fragment lasts at least 1 s, and the total video runs
 * from 3 s (1000 × 3 = 3000) to 120 s.
 */
private const val MIN_RECORDED_FRAGMENT_DURATION_MS = 1000L
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120000L
private const val MIN_TOTAL_VIDEO_DURATION_MS = 1000L * 3
private const val TEXT_ON_MASK_COLOR_COUNT_ON_PAGE_FILL_CONTENT = -1
