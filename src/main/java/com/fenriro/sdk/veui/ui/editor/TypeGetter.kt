package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * The "I" descriptor marks an Int getter; get() returns it boxed.
 */
private object TypeGetter : PropertyReference1Impl(SerializableTimedEffectParams::class.java,
    "type", "getType()I", 0) {
    public override operator fun get(receiver: Any?): Any? {
        return (receiver as SerializableTimedEffectParams).type
    }
}
