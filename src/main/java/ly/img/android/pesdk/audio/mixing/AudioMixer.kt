package ly.img.android.pesdk.audio.mixing

/** Mixes 16 bit PCM samples. */
object AudioMixer {
    /** Adds the overlay, scaled by volume, onto the output samples, clipped to 16 bit. */
    @JvmStatic
    fun mix(output: ShortArray, overlay: ShortArray, volume: Float) {
        for (i in 0 until minOf(output.size, overlay.size)) {
            output[i] = (output[i] + overlay[i] * volume).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
    }
}
