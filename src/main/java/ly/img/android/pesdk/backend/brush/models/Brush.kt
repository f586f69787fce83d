package ly.img.android.pesdk.backend.brush.models

/** A brush: its size and hardness (relative, 0..1) and its colour. */
data class Brush(val size: Float, val hardness: Float, val color: Int)
