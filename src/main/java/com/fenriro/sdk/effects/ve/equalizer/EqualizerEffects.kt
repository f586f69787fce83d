package com.fenriro.sdk.effects.ve.equalizer

import com.fenriro.sdk.core.effects.EqualizerEffect

/**
 * A voice effect given by its FFmpeg filter graph. Pitch changes resample at a new rate and then
 * restore the tempo, so the track keeps its length.
 */
abstract class BaseEqualizerEffect(override val filterGraph: String) : EqualizerEffect

class BaritoneEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.8,aresample=44100,atempo=1.25")

class GiantEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.6,aresample=44100,atempo=1.666667")

class ElfEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.25,aresample=44100,atempo=0.8")

class SquirrelEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.6,aresample=44100,atempo=0.625")

class EchoEqualizerEffect : BaseEqualizerEffect("aecho=0.8:0.88:60:0.4")

class RobotEqualizerEffect : BaseEqualizerEffect(
    "afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75"
)

class VibratoEqualizerEffect : BaseEqualizerEffect("vibrato=f=7:d=0.5")
