package com.fenriro.sdk.veui.data

import androidx.annotation.IntRange

/**
 * A copy() that turns off both gallerySupportsVideo and gallerySupportsImage throws
 * IllegalArgumentException from init.
 */
data class EditorConfig(


    /**
     * Minimum possible total duration of the edited video in [milliseconds].
     *
     * The default value is set to 1000 ms. If you do not set a value, it will be set to 1000.
     */
    var minTotalVideoDurationMs: Long = 1000,

    /**
     * Maximum possible total duration of the edited video in [milliseconds].
     *
     * The default value is set to 120000 ms. If you do not set a value, it will be set to 120000.
     */
    var maxTotalVideoDurationMs: Long = 120_000,

    /**
     * With this config parameter you can limit the maximum number of media sources.
     * The value must be between [1 -> 50]
     *
     * The default value is set to 50. If you do not set a value, it will be set to 50.
     */
    @IntRange(from = 1, to = 50) var maxMediaSources: Int = 50,
    /**
     * Minimum required source video duration in the trimmer in [milliseconds].
     *
     * The default value is set to 300 ms. If you do not set a value, it will be set to 300.
     */
    var trimmerMinSourceVideoDurationMs: Long = 300,

    /**
     * Duration of vibration on every trimmer action in [milliseconds].
     */
    val trimmerActionVibrationDurationMs: Long = 3,

    /**
     * Duration of video that is shown on one timeline screen in trimmer in [milliseconds].
     */
    val trimmerTimelineOneScreenDurationMs: Long = 10_000,
    /**
     * Video duration in [milliseconds] for images that are added to editor as slideshow sources.
     *
     * The default value is set to 3000 ms. If you do not set a value, it will be set to 3000.
     */
    var slideShowSourceVideoDurationMs: Long = 3_000,

    /**
     * Add default animation when image gallery image is added to timeline.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     *
     */
    var slideShowFromGalleryAnimationEnabled: Boolean = true,

    /**
     * Add default animation when image recorder image is added to timeline.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     */
    var slideShowFromPhotoAnimationEnabled: Boolean = true,
    /**
     * Enable Time effects in the editor.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     */
    var editorSupportsTimeEffects: Boolean = true,
    /**
     * Enable Mask effects in the editor.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     */
    var editorSupportsMaskEffects: Boolean = true,
    /**
     * Enable Visual effects in the editor.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     */
    var editorSupportsVisualEffects: Boolean = true,
    /**
     * Enable the music mixer in the editor.
     *
     * The default value is set to True. If you do not set a value, it will be set to True.
     */
    var editorSupportsMusicMixer: Boolean = true,
    // LUTs folder in the effects assets
    // Set "" or null to disable Color effects in editor
    val editorFenriroColorEffectsAssetsPath: String? = "luts",

    var gallerySupportsVideo: Boolean = true,
    var gallerySupportsImage: Boolean = true,
    var textOnVideoMaxSymbols: Int = -1,
    val supportsInteractionQuestion: Boolean = false,
    val supportsInteractionQuiz: Boolean = false,
    val supportsInteractionInterest: Boolean = false,
    val supportsInteractionPoll: Boolean = false,
    var stickersApiKey: String = "<-- Paste Giphy key here to load gif images -->",
    val supportsStickersOnVideo: Boolean = true,
    var supportsTextOnVideo: Boolean = true,
    var showEditorConfig: Boolean = false,
    var supportsTrimRecordedVideo: Boolean = true,
    var supportsTransitions:Boolean = true,
    var supportsGalleryOnTrimmer:Boolean = true,
    var supportsGalleryOnCover:Boolean = true,
    var giphyRating: String = "",
    var supportsBlurEffect: Boolean = true
) {
    // Both null and "" disable color effects. The default "luts" gives true.
    val editorSupportsColorEffects: Boolean
        get() = !editorFenriroColorEffectsAssetsPath.isNullOrEmpty()

    // This is true when any of the four interaction flags is set. All four default to false, so
    // with default values it is false.
    val editorSupportsInteractionEffects: Boolean
        get() = supportsInteractionQuestion || supportsInteractionQuiz || supportsInteractionInterest ||
                supportsInteractionPoll



    // This check runs only when an instance is constructed, including through copy(). Both gallery
    // flags are var, so setting them to false later is not rejected here.
    init {
        if (!gallerySupportsVideo && !gallerySupportsImage) {
            // Construction fails fast when the gallery could offer neither videos nor images.
            throw IllegalArgumentException("Either \"gallerySupportsVideo\" or \"gallerySupportsImage\" should be enabled in EditorConfig")
        }
    }
}
