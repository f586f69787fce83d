package ly.img.android.pesdk.backend.model

/** Told when a part of the video composition changes its trim. */
interface CompositionPartUpdateListener {
    fun onCompositionPartTrimUpdated(part: CompositionPart)
}
