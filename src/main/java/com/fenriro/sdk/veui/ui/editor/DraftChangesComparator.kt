/*
 * Orders effect parameter objects by creation timestamp in milliseconds, earliest first, for
 * sorting draft changes.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import kotlin.comparisons.compareValues

class DraftChangesComparator : java.util.Comparator<SerializableObjectEffectParams> {
    override fun compare(
        o1: SerializableObjectEffectParams,
        o2: SerializableObjectEffectParams
    ): Int {
        // Equal timestamps yield 0, so stable sorts keep their input order.
        return compareValues(o1.creationTimestampMs, o2.creationTimestampMs)
    }

}
