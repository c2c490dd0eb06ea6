package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.data.DurationFormatter
import unnamed.KoinHolder
import unnamed.Qualifier

class InjectDurationFormatter1(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any?)?
) : () -> DurationFormatter {

    /**
     * Each call repeats the Koin lookup; this class keeps no reference to the resolved formatter.
     */
    override fun invoke(): DurationFormatter =
        KoinHolder.koinOf(callbacks).get(DurationFormatter::class, qualifier, parameters)
}
