/*
 * Adds caption repositioning to the object-effect timeline view model for when the coordinate
 * space changes. Caption effects are taken from the live effect list, and each one's coordinates
 * are recalculated from the origin params to the new params. The results then replace the old
 * captions, while non-caption effects are kept unchanged.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

abstract class ObjectTimelineBaseViewModel(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    sessionHelper: EditorSessionHelper,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
) : TimelineBaseViewModel<ObjectEffect>(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache,
) {

    /**
     * Non-caption effects come from currentEffects and are placed first, so the captions always
     * end up at the tail of the list, whatever their earlier positions were.
     */
    private fun updateCaptionsEffects(newEffects: List<ObjectEffect.TextEffect>) {
        val otherEffects = currentEffects.filterNot { it.isCaptionEffect() }
        setEffectListInternal(otherEffects + newEffects)
    }

    fun updateCaptionsCoordinates(
        originScaleCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // Does nothing when the list data holds no value. If there are no captions, the list is
        // still rewritten with only the other effects. A caption effect that is not a TextEffect
        // makes the cast throw ClassCastException.
        mutableEffectListData.value?.filter { it.isCaptionEffect() }?.map {
            val params = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                it,
                originScaleCoordinatesParams,
                coordinatesParams
            )
            (it as ObjectEffect.TextEffect).copy(
                coordinatesParams = params
            )
        }?.let(::updateCaptionsEffects)
    }
}
