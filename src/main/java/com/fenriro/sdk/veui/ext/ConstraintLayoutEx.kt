/*
 * Chains the given views horizontally in a ConstraintLayout, mapping the chain style onto the
 * matching ConstraintSet constant.
 */
package com.fenriro.sdk.veui.ext

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_PACKED
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_SPREAD
import androidx.constraintlayout.widget.ConstraintSet.CHAIN_SPREAD_INSIDE
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import com.fenriro.sdk.veui.ui.ChainStyle

internal fun ConstraintLayout.buildHorizontalChain(chainType: ChainStyle, leftId: Int, rightId: Int, ids: IntArray) {
    val chain = when (chainType) {
        ChainStyle.SPREAD -> CHAIN_SPREAD
        ChainStyle.SPREAD_INSIDE -> CHAIN_SPREAD_INSIDE
        ChainStyle.PACKED -> CHAIN_PACKED
    }

    ConstraintSet().apply {
        // Cloning first keeps all existing constraints, so applyTo changes only the chain.
        clone(this@buildHorizontalChain)
        // The chain runs from leftId's left edge to rightId's right edge; null weights leave sizes
        // unweighted.
        createHorizontalChain(leftId, LEFT, rightId, RIGHT, ids, null, chain)
        applyTo(this@buildHorizontalChain)
    }
}
