package com.fenriro.android.sdk.ve.timeline.musicui

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

/**
 * The track an effect was made from, as a track picker gets it back in its request bundle.
 */
internal fun EditorMusicEffect.toBundle(): TrackData = TrackData(
    id = uuid.uuid,
    title = sourceTitle,
    localUri = sourceUri,
    artist = sourceArtist,
    fromMs = startOnSourceMs,
    toMs = startOnSourceMs + normalSpeedEffectDurationMs,
    coverUrl = coverUrl,
    sourceUrl = sourceTrackUrl,
    subtitle = subtitle
)
