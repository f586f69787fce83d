package com.fenriro.sdk.ve.flow.session

import on.l_2

/**
 * Data class, so infos with equal range and offset compare equal.
 */
data class AudioEffectInfo(val playbackRange: l_2, val playbackOffset: Long)
