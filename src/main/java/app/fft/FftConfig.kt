package app.fft

/** A real-FFT configuration made by the native FFT library, by its handle. */
class FftConfig(val nativeConfig: Long)
