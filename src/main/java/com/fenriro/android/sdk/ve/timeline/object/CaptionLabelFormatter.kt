/*
 * Builds a caption's list label from its text and checked flag, so text "Hi" checked gives "Hi :
 * true".
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData

internal object CaptionLabelFormatter: (CheckableData<CaptionsData>) -> CharSequence {
    override fun invoke(data: CheckableData<CaptionsData>): CharSequence {
        return """${data.data.text} : ${data.checked}"""
    }
}
