package com.fenriro.sdk.arcloud.data.source

/** No stored effect has the name asked for. */
class EffectNotFoundException : Exception()

/** The effects server answered a download with a client error (400-415). */
class MaskNotFoundException(val code: Int) : Exception("Effect is not available, code $code")

/** The effects server failed (500-505). */
class EffectsServerException(val code: Int) : Exception("Effects server error, code $code")

/** Too little free storage to unpack the effect. */
class NotEnoughDiskSpaceException : Exception()
