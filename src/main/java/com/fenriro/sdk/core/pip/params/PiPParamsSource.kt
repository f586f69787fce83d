package com.fenriro.sdk.core.pip.params

import android.util.Size

/**
 * Class for a picture-in-picture composition params.
 *
 * @param type type of an input for a [PiPParamsSource], e.g. camera stream, image, video, etc.
 * @param drawData the function which accepts destination size of a player and
 * source size of an input, then returns [PiPParamsSourceDrawData] for a current [PiPParamsSource].
 */
class PiPParamsSource(val type: PiPParamsSourceType, val drawData: (dstSize: Size, srcSize: Size) -> PiPParamsSourceDrawData)
