/*
 * Holds a log tag taken from the object's simple name and a settable, shared encoder factory.
 */
package auth

import encoding.EncoderFactory

internal object AuthLog {
    val TAG = this::class.simpleName

    var encoderFactory: EncoderFactory? = null
}
