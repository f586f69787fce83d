package app.scaling

/** How a VideoComposer fits the video into its output size. */
enum class ScaleMode {
    /** The whole picture inside the output size, keeping its aspect ratio. */
    PRESERVE_ASPECT_FIT,
}
