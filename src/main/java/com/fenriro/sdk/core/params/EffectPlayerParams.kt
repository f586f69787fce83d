package com.fenriro.sdk.core.params

/**
 * How the effect player's output keeps up with its input frames.
 */
enum class ConsistencyMode {
    SYNCHRONOUS,
    ASYNCHRONOUS_CONSISTENT,
    ASYNCHRONOUS_INCONSISTENT,
    DEFAULT_SYNCHRONOUS_WHEN_TRACKING
}

enum class PixelFormatType {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}

/** Rotation of the camera image. */
enum class CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
