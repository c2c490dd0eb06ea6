/*
 * Applies the same ascending creation-timestamp order through Kotlin's Comparator, which on the
 * JVM is an alias of java.util.Comparator.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import kotlin.comparisons.compareValues

class DraftChangesLambdaComparator : Comparator<SerializableObjectEffectParams> {
    override fun compare(
        o1: SerializableObjectEffectParams,
        o2: SerializableObjectEffectParams
    ): Int {
        // Timestamps 1000 and 2500 give a negative result, which places the first object earlier.
        return compareValues(o1.creationTimestampMs, o2.creationTimestampMs)
    }

}
