/*
 * Bundles video clips, an audio path, and effect and transition names for ThemeProvider.provide.
 */
package com.fenriro.sdk.core.effects

class ThemeParams(
    val videoClips: List<VisualClipVideo>,
    val audioDataPath: String,
    val visualEffects: List<String>,
    val transitions: List<String>
)
