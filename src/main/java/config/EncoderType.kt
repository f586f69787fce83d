package config

/** The encoders the Dart side names, by the name it sends ([desc]). */
enum class EncoderType(val desc: String) {
    AacLc("aacLc"),
    AacEld("aacEld"),
    AacHe("aacHe"),
    AmrNb("amrNb"),
    AmrWb("amrWb"),
    Opus("opus"),
    Flac("flac"),
    Wav("wav"),
    Pcm16bits("pcm16bits"),
}
