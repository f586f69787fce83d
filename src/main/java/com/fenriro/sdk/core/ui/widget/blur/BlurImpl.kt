package com.fenriro.sdk.core.ui.widget.blur

import android.renderscript.RenderScript

/** Blur backed by RenderScript. */
class BlurImpl(private val renderScript: RenderScript) : IBlur
