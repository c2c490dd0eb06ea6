/*
 * Property reference that reads additionalInfo from a SerializableTimedEffectParams passed in as
 * an untyped receiver.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import kotlin.jvm.internal.PropertyReference1Impl

private object AdditionalInfoGetter : PropertyReference1Impl(SerializableTimedEffectParams::class.java,
    "additionalInfo", "getAdditionalInfo()Ljava/lang/String;", 0) {
    public override operator fun get(receiver: Any?): Any? {
        // A receiver of any other type throws ClassCastException.
        return (receiver as SerializableTimedEffectParams).additionalInfo
    }
}
