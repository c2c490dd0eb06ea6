/*
 * Supplies one AspectRatio on request; each implementation picks the value.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

interface AspectRatioProvider {
    fun provide(): AspectRatio
}
