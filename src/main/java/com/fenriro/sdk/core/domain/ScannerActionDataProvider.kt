/*
 * Supplies the single script call runScan() as the action list for the XYScanner effect, returned
 * alike when the effect is acted on, activated or recording starts.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

class ScannerActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider() {

    companion object {
        const val EFFECT_NAME = "XYScanner"

        private const val METHOD_SCAN = "runScan()"
    }

    /**
     * The list is built on first use without synchronization.
     */
    private val scanAction by lazy(LazyThreadSafetyMode.NONE) {
        listOf(METHOD_SCAN)
    }

    override fun doAction(params: ArEffectActionParams) = scanAction

    override fun doOnActivate(params: ArEffectActionParams) = scanAction

    override fun doOnStartRecording(params: ArEffectActionParams) = scanAction

}
