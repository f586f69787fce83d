// Stand-in for the editor SDK's render requests (part of its OpenGL engine, a renderer that can't
// run here): what an operation is asked to render.
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

/** A region of the image (in image pixels) to render at 1 / sourceSample of its size. */
interface Requested {
    val region: MultiRect
    val isPreviewMode: Boolean
    val sourceSample: Float
    val transformation: Transformation

    val width: Int
        get() = Math.max(1, Math.round(region.width() / sourceSample))

    val height: Int
        get() = Math.max(1, Math.round(region.height() / sourceSample))
}
