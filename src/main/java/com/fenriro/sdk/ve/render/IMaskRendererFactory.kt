package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * Makes a mask renderer for frames of width x height.
 */
interface IMaskRendererFactory {
    fun createMaskRenderer(width: Int, height: Int, consistencyMode: ConsistencyMode): IMaskRenderer

    /**
     * Whether the renderers can draw AR masks at all.
     */
    fun supportsMaskRendering(): Boolean
}
