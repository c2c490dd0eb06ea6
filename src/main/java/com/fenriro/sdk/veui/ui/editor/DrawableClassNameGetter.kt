/*
 * Property reference that reads drawableClassName from a SerializableTimedEffectParams, identified
 * by property name and JVM getter signature.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import kotlin.jvm.internal.PropertyReference1Impl

private object DrawableClassNameGetter : PropertyReference1Impl(SerializableTimedEffectParams::class.java,
    "drawableClassName",
    "getDrawableClassName()Ljava/lang/String;", 0) {
    public override operator fun get(receiver: Any?): Any? {
        // The cast is unchecked, so any other receiver type throws ClassCastException.
        return (receiver as SerializableTimedEffectParams).drawableClassName
    }
}
