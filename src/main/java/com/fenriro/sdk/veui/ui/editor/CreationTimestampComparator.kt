/*
 * Orders effect parameters by creation timestamp in milliseconds, so ascending sorts put the
 * earliest created first.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams

class CreationTimestampComparator : Comparator<SerializableObjectEffectParams> {

    /**
     * Equal timestamps return zero, so a stable sort keeps their existing order.
     */
    override fun compare(priorParams: SerializableObjectEffectParams, posteriorParams: SerializableObjectEffectParams) =
        compareValues(priorParams.creationTimestampMs, posteriorParams.creationTimestampMs)
}
