package ly.img.android.pesdk.backend.model.state

/** Flags of [EditorShowState.canvasMode], combined with or. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class CanvasMode
