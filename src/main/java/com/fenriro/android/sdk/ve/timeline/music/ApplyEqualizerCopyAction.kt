/*
 * Applies a copy of the effect that plays the equalized output file and keeps the equalizer used,
 * leaving the source unchanged.
 */
package com.fenriro.android.sdk.ve.timeline.music

import androidx.core.net.toUri
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import java.io.File

internal fun MusicEditorViewModel.applyEqualizerCopyAction(
    effect: EditorMusicEffect,
    filtratedFile: File,
    equalizer: EqualizerEffect?
) {

    val uri = filtratedFile.toUri()

    applyEffectIfValid(
        effect.copy(
            playUri = uri,
            equalizerEffect = equalizer
        )
    )
}
