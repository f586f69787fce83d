/*
 * Groups a SingleAudioFormatter with start and end seconds as Rational values.
 */
package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational

internal data class FormatterData(
    val startSec: Rational,
    val endSec: Rational,
    val formatter: SingleAudioFormatter
)
