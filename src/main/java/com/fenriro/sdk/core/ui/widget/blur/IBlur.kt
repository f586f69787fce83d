package com.fenriro.sdk.core.ui.widget.blur

/** Blurs views' backgrounds. */
interface IBlur
