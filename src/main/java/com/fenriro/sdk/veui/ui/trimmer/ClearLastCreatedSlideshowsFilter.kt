/*
 * Filter predicate that rejects any file whose path appears in the given slideshow list.
 */
package com.fenriro.sdk.veui.ui.trimmer

import java.io.File

private class ClearLastCreatedSlideshowsFilter(
    private val createdSlideshows: List<String>
) : Function1<File, Boolean> {
    override fun invoke(file: File) =
        !createdSlideshows.contains(file.path)
}
