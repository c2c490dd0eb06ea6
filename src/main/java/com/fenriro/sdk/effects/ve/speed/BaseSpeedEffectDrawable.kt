package com.fenriro.sdk.effects.ve.speed

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import java.util.UUID

/**
 * A playback speed change over a part of the video; subclasses give the speed.
 */
abstract class BaseSpeedEffectDrawable : SpeedEffectDrawable {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid
}
