/*
 * Makes mask renderers of a given size and consistency mode, and says whether mask rendering is
 * supported.
 */
package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.params.ConsistencyMode

interface IMaskRendererFactory {
    fun createMaskRenderer(w: Int, h: Int, consistencyMode: ConsistencyMode): IMaskRenderer

    fun supportsMaskRendering(): Boolean
}
