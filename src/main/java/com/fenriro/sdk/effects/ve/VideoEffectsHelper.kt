/*
 * Keeps a catalogue of video, speed, equalizer and transition effects, each paired with a string
 * resource identifier, and turns that catalogue into effect drawables or provider lists. Four
 * id-keyed maps (101–131 visual, 201–202 speed, 301–307 equalizer, 401–410 transition) are merged
 * into one table for reverse lookups by class, class name or id. The take* methods read the
 * license's postProcessingEffects id set, keep only catalogue entries whose ids it contains, and
 * wrap each one in a new provider. The autocut lists are built separately and are not
 * license-filtered. gifDecoderProvider is the only mutable state and must be assigned before
 * createGifEffect runs.
 */
package com.fenriro.sdk.effects.ve

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.blur.BlurDrawable
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.BaseEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.ElfEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EqualizerEffectProvider
import com.fenriro.sdk.effects.ve.equalizer.GiantEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.RobotEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.SquirrelEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.VibratoEqualizerEffect
import com.fenriro.sdk.effects.ve.lut.LUTDrawable
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.effects.ve.`object`.CaptionsObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.effects.ve.`object`.GifObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.TextObjectDrawable
import com.fenriro.sdk.effects.ve.speed.BaseSpeedEffectDrawable
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.effects.ve.speed.SlowMotionEffect
import com.fenriro.sdk.effects.ve.speed.SpeedEffectProvider
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProviderImpl
import com.fenriro.sdk.effects.ve.transitions.blink.AutoCutBlinkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fade.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fadingfromwhite.AutoCutFadingFromWhiteTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fromDark.AutoCutFromDarkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.infinityminus.AutoCutInfinityMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.infinityplus.AutoCutInfinityPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.intoDark.AutoCutIntoDarkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.retractionminus.AutoCutRetractionMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.retractionplus.AutoCutRetractionPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.rotationminus.AutoCutRotationMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.rotationplus.AutoCutRotationPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrolldown.ScrollDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollleft.ScrollLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroreddown.AutoCutScrollMirroredDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredleft.AutoCutScrollMirroredLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredright.AutoCutScrollMirroredRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredup.AutoCutScrollMirroredUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollright.ScrollRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollup.ScrollUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.spinright.SpinTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretching2.AutoCutStretching2TransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchleft.AutoCutStretchLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchright.AutoCutStretchRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipdown.WhipDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipleft.WhipLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipright.WhipRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipup.WhipUpTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable
import com.fenriro.sdk.effects.ve.visual.FxEffectProvider
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.effects.ve.visual.blackwhiteflash.AutoCutBlackWhiteFlashDrawable
import com.fenriro.sdk.effects.ve.visual.cathode.CathodeDrawable
import com.fenriro.sdk.effects.ve.visual.coloring.AutoCutColoringDrawable
import com.fenriro.sdk.effects.ve.visual.electricaldiagram.AutoCutElectricalDiagramDrawable
import com.fenriro.sdk.effects.ve.visual.film.AutoCutFilmDrawable
import com.fenriro.sdk.effects.ve.visual.fireflies.AutoCutFirefliesDrawable
import com.fenriro.sdk.effects.ve.visual.flash.FlashDrawable
import com.fenriro.sdk.effects.ve.visual.frames2.AutoCutFrames2Drawable
import com.fenriro.sdk.effects.ve.visual.frames3.AutoCutFrames3Drawable
import com.fenriro.sdk.effects.ve.visual.frames4.AutoCutFrames4Drawable
import com.fenriro.sdk.effects.ve.visual.frames6.AutoCutFrames6Drawable
import com.fenriro.sdk.effects.ve.visual.frames9.AutoCutFrames9Drawable
import com.fenriro.sdk.effects.ve.visual.fromdark4.AutoCutFromDark4Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch2Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch3Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.GlitchDrawable
import com.fenriro.sdk.effects.ve.visual.greyspin4.AutoCutGreySpin4Drawable
import com.fenriro.sdk.effects.ve.visual.heatmap.HeatMapDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.DSLRKaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.lumiere.LumiereDrawable
import com.fenriro.sdk.effects.ve.visual.mirror.AutoCutMirrorDrawable
import com.fenriro.sdk.effects.ve.visual.pendulum.AutoCutPendulumDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelDynamicDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelStaticDrawable
import com.fenriro.sdk.effects.ve.visual.polaroid.PolaroidDrawable
import com.fenriro.sdk.effects.ve.visual.randommonochrome.AutoCutRandomMonochromeDrawable
import com.fenriro.sdk.effects.ve.visual.rave.RaveDrawable
import com.fenriro.sdk.effects.ve.visual.revers2.AutoCutRevers2Drawable
import com.fenriro.sdk.effects.ve.visual.soul.SoulDrawable
import com.fenriro.sdk.effects.ve.visual.stars.StarsDrawable
import com.fenriro.sdk.effects.ve.visual.threeframewb.AutoCutThreeFrameWBDrawable
import com.fenriro.sdk.effects.ve.visual.threelayermirror.AutoCutThreeLayerMirrorDrawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition1Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition4Drawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDefocusDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDiagonalDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelMirroredDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelVisionDrawable
import com.fenriro.sdk.effects.ve.visual.tvfoam.TVFoamDrawable
import com.fenriro.sdk.effects.ve.visual.twitch.TwitchDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.DVCamDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHS2Drawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.effects.ve.visual.zoom.Zoom2Drawable
import com.fenriro.sdk.effects.ve.visual.zoom.ZoomDrawable

import java.io.FileInputStream
import java.util.UUID

import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

/**
 * A singleton, so the effect maps are built once on first access and shared by all callers.
 * Property initializers run top to bottom, so any property that reads another must stay below it;
 * moving allEffects above the four maps would make it read unset fields.
 */
object VideoEffectsHelper {
    /**
     * Shared by both transition provider builders, so changing it changes the duration for the
     * licensed and the autocut transition lists together.
     */
    const val TRANSITION_DURATION_MS = 500L

    /**
     * Insertion order is kept by mapOf and becomes the order of visualEffectsResIds and of the
     * providers from getVisualEffectsByIds. Ids 118 and 119 have no entry, so a license that lists
     * them gets nothing for them.
     */
    private val visualEffects = mapOf<Long, VideoEffect<out BaseVisualEffectDrawable>>(
        101L to VideoEffect(AcidDrawable::class.java, "acid_whip"),
        102L to VideoEffect(CathodeDrawable::class.java, "cathode"),
        103L to VideoEffect(FlashDrawable::class.java, "flash"),
        104L to VideoEffect(GlitchDrawable::class.java, "glitch"),
        105L to VideoEffect(Glitch2Drawable::class.java, "glitch2"),
        106L to VideoEffect(Glitch3Drawable::class.java, "glitch3"),
        107L to VideoEffect(HeatMapDrawable::class.java, "heat_map"),
        108L to VideoEffect(DSLRKaleidoscopeDrawable::class.java, "dslr_kaleidoscope"),
        109L to VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
        110L to VideoEffect(LumiereDrawable::class.java, "lumiere"),
        111L to VideoEffect(PixelDynamicDrawable::class.java, "pixel_dynamic"),
        112L to VideoEffect(PixelStaticDrawable::class.java, "pixel_static"),
        113L to VideoEffect(PolaroidDrawable::class.java, "polaroid"),
        114L to VideoEffect(RaveDrawable::class.java, "rave"),
        115L to VideoEffect(SoulDrawable::class.java, "soul"),
        116L to VideoEffect(StarsDrawable::class.java, "stars"),
        117L to VideoEffect(Transition1Drawable::class.java, "transition1"),
        120L to VideoEffect(Transition4Drawable::class.java, "transition4"),
        121L to VideoEffect(TVFoamDrawable::class.java, "tv_foam"),
        122L to VideoEffect(DVCamDrawable::class.java, "dv_cam"),
        123L to VideoEffect(VHSDrawable::class.java, "vhs"),
        124L to VideoEffect(VHS2Drawable::class.java, "vhs2"),
        125L to VideoEffect(ZoomDrawable::class.java, "zoom"),
        126L to VideoEffect(Zoom2Drawable::class.java, "zoom2"),
        127L to VideoEffect(TwitchDrawable::class.java, "twitch"),
        128L to VideoEffect(TransitionDefocusDrawable::class.java, "transition_defocus"),
        129L to VideoEffect(TransitionDiagonalDrawable::class.java, "transition_diagonal"),
        130L to VideoEffect(TransitionTunnelMirroredDrawable::class.java, "transition_tunnel_mirrored"),
        131L to VideoEffect(TransitionTunnelVisionDrawable::class.java, "transition_tunnel_vision"),
    )

    /**
     * Computed once from visualEffects in map order and used as the default enabledEffects for
     * takeAvailableFxEffects, so by default that filter lets every visual identifier through.
     */
    val visualEffectsResIds = visualEffects.values.map { it.resourceIdentifier }

    /**
     * Its two entries are re-sorted by identifier in getSpeedEffectsByIds, so this order does not
     * reach callers.
     */
    private val timeEffects = mapOf<Long, VideoEffect<out BaseSpeedEffectDrawable>>(
        201L to VideoEffect(RapidEffect::class.java, "rapid"),
        202L to VideoEffect(SlowMotionEffect::class.java, "slow_motion")
    )

    /**
     * Entry 303 comes before 301, and map order is kept through getEqualizerEffectsByIds, so a
     * licensed "elf" is listed first.
     */
    private val equalizerEffects = mapOf<Long, VideoEffect<out BaseEqualizerEffect>>(
        303L to VideoEffect(ElfEqualizerEffect::class.java, "elf"),
        301L to VideoEffect(BaritoneEqualizerEffect::class.java, "baritone"),
        302L to VideoEffect(EchoEqualizerEffect::class.java, "echo"),
        304L to VideoEffect(GiantEqualizerEffect::class.java, "giant"),
        305L to VideoEffect(RobotEqualizerEffect::class.java, "robot"),
        306L to VideoEffect(SquirrelEqualizerEffect::class.java, "squirrel"),
        307L to VideoEffect(VibratoEqualizerEffect::class.java, "vibrato")
    )

    /**
     * Every entry is returned by takeAvailableTransitionEffects with no license check, and the
     * same ten also open allAutoCutTransitions.
     */
    private val transitionEffects = mapOf<Long, VideoEffect<out BaseTransitionEffectDrawable>>(
        401L to VideoEffect(WhipUpTransitionDrawable::class.java, "whip_up"),
        402L to VideoEffect(WhipDownTransitionDrawable::class.java, "whip_down"),
        403L to VideoEffect(WhipLeftTransitionDrawable::class.java, "whip_left"),
        404L to VideoEffect(WhipRightTransitionDrawable::class.java, "whip_right"),
        405L to VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
        406L to VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
        407L to VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
        408L to VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
        409L to VideoEffect(SpinTransitionDrawable::class.java, "spin"),
        410L to VideoEffect(FadeTransitionDrawable::class.java, "fade")
    )

    /**
     * Map plus produces a new map in which a later key would replace an earlier one. The four id
     * ranges do not overlap, so no entry is lost. Iteration order is visual, speed, equalizer,
     * then transition, and that is the order the lookups below scan.
     */
    private val allEffects =
        visualEffects + timeEffects + equalizerEffects + transitionEffects

    /**
     * Linear scan comparing Class objects exactly, returning the first match or -1L. For example,
     * SlowMotionEffect::class.java gives 202. Classes that appear only in the autocut lists, such
     * as AutoCutBlinkTransitionDrawable, are not in allEffects and give -1L.
     */
    fun getIdByEffectClass(clazz: Class<*>): Long =
        allEffects.entries.firstOrNull { it.value.clazz == clazz }?.key ?: -1L

    /**
     * Matches on simpleName alone, so the package is ignored and "FadeTransitionDrawable" yields
     * "fade". If two catalogued classes ever shared a simple name, the first in allEffects order
     * would win. Unknown names and autocut-only classes give null.
     */
    @JvmStatic
    fun getResIdByEffectClass(className: String): String? =
        allEffects.entries.firstOrNull { it.value.clazz.simpleName == className }?.value?.resourceIdentifier

    /**
     * Same result as a key lookup in allEffects, done as a scan. Any id outside the four maps,
     * including 118, 119 or a negative id, returns null.
     */
    fun getClassByEffectId(id: Long): Class<*>? =
        allEffects.entries.firstOrNull { it.key == id }?.value?.clazz

    /**
     * Only visualEffects is searched, so autocut-only identifiers such as "frames2" and speed or
     * transition identifiers return null rather than a drawable.
     */
    @JvmStatic
    fun createFxEffect(context: Context, resourceIdentifier: String): VisualEffectDrawable? {
        // The identifier must match exactly, including case; "acid_whip" matches, "acid" does not.
        val effect = visualEffects.values.firstOrNull { it.resourceIdentifier == resourceIdentifier }
            ?: return null

        // Java reflection lists only public constructors and in no guaranteed order, so "first" is
        // whichever the runtime returns. A class with no public constructor makes first() throw
        // NoSuchElementException. A constructor with no parameters is called with an empty
        // argument array. The final cast throws ClassCastException if the instance is not a
        // VisualEffectDrawable.
        return effect.clazz.constructors.first().newInstance(
            *effect.clazz.constructors.first().parameterTypes.map {
                // Each constructor parameter is checked one by one; the whole call fails if any
                // parameter is not exactly AssetManager.
                if (it != AssetManager::class.java) {
                    // Thrown from inside the argument mapping, before newInstance runs, so no
                    // partial object is created.
                    throw IllegalArgumentException("Not supported constructor!")
                }

                // Every AssetManager parameter receives the same context.assets instance.
                context.assets
            }.toTypedArray()
        ) as VisualEffectDrawable
    }

    /**
     * pathKey is opened as a file path and is also passed to LUTDrawable, so the same string
     * serves as both the file location and the value the drawable stores.
     */
    @JvmStatic
    fun createLutEffect(pathKey: String, videoSize: Size): VisualEffectDrawable {
        // use closes the stream even if decoding throws. A missing file throws
        // FileNotFoundException here. BitmapFactory.decodeStream returns null for data it cannot
        // decode, and that result is passed on unchanged.
        val lutFxImage = FileInputStream(pathKey).use { BitmapFactory.decodeStream(it) }
        // videoSize is forwarded as given; nothing here checks it against the LUT image size.
        return LUTDrawable(pathKey, videoSize, lutFxImage)
    }

    /**
     * Same parameters as createCaptionsEffect; only the drawable class built differs.
     */
    @JvmStatic
    fun createTextEffect(
        uuid: UUID,
        textBitmap: Bitmap,
        rect: RectParams
    ): VisualEffectDrawable {
        // The bitmap and rect are passed straight through with no copy or check made here.
        return TextObjectDrawable(uuid, textBitmap, rect)
    }

    /**
     * The caller supplies an already rendered caption bitmap and its placement.
     */
    @JvmStatic
    fun createCaptionsEffect(
        uuid: UUID,
        textBitmap: Bitmap,
        rect: RectParams
    ): VisualEffectDrawable {
        // Mirrors createTextEffect but produces a CaptionsObjectDrawable.
        return CaptionsObjectDrawable(uuid, textBitmap, rect)
    }

    /**
     * Reads gifDecoderProvider, so calling this before that property is assigned throws
     * IllegalStateException.
     */
    @JvmStatic
    fun createGifEffect(
        uuid: UUID,
        gifAssetUri: Uri,
        rect: RectParams
    ): VisualEffectDrawable {
        // Every GIF drawable receives the same shared decoder provider held by this object.
        return GifObjectDrawable(uuid, gifDecoderProvider, gifAssetUri, rect)
    }

    /**
     * The uri is forwarded without being opened or checked here.
     */
    @JvmStatic
    fun createMaskEffect(uri: Uri): VisualEffectDrawable {
        // Unlike most other factories here, no UUID or rect is involved.
        return MaskDrawable(uri)
    }

    /**
     * squareSize is forwarded unchanged; no range check is done here.
     */
    @JvmStatic
    fun createBlurEffect(
        uuid: UUID,
        maskBitmap: Bitmap,
        rect: RectParams,
        squareSize: Int
    ): VisualEffectDrawable {
        // Built directly rather than through the catalogue, so BlurDrawable has no id and
        // getIdByEffectClass returns -1L for it.
        return BlurDrawable(uuid, maskBitmap, rect, squareSize)
    }

    /**
     * The split point is exactly 1f. For example, 0.5f gives SlowMotionEffect(0.5f), while 1f and
     * 2f give RapidEffect. Zero and negative values also take the slow-motion branch, since
     * nothing rejects them.
     */
    @JvmStatic
    fun createSpeedEffect(speed: Float): SpeedEffectDrawable {
        // The original speed value is passed to whichever effect is chosen, so each effect gets
        // the actual factor rather than a normalized one.
        return if (speed < 1f) SlowMotionEffect(speed) else RapidEffect(speed)
    }

    /**
     * Two filters run in sequence. First the license's id set selects visual entries, then each
     * provider's id must appear in enabledEffects. An empty license set or an empty enabledEffects
     * list gives an empty result. The order follows visualEffects, and List.contains makes the
     * second filter a linear search per provider.
     */
    @JvmStatic
    fun takeAvailableFxEffects(
        context: Context,
        enabledEffects: List<String> = visualEffectsResIds
    ): List<VideoEffectProvider<EffectDrawable>> =
        FenriroLicenseManager.getLicense().postProcessingEffects.let { effectsIds ->
            getVisualEffectsByIds(context, effectsIds)
        }.filter { enabledEffects.contains(it.id) }

    /**
     * return only FxEffects in autocut
     */
    @JvmStatic
    fun takeAllFxEffectsAutoCut(
        context: Context,
    ): List<VideoEffectProvider<EffectDrawable>> =
        allAutoCutEffects().map { effect ->
            FxEffectProvider(context, effect)
        }

    /**
     *
     * return only transition effects in autocut
     */
    fun takeAllTransitionEffectsAutoCut(
        context: Context,
    ): List<TransitionEffectProvider<EffectDrawable>> =
        allAutoCutTransitions().map { effect ->
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                effect
            )
        }

    /**
     * License filtering only; there is no enabled list here. The result is sorted by identifier in
     * descending order, so "slow_motion" comes before "rapid" when both are licensed, because 's'
     * sorts after 'r'.
     */
    @JvmStatic
    fun takeAvailableSpeedEffects(context: Context): List<VideoEffectProvider<EffectDrawable>> =
        FenriroLicenseManager.getLicense().postProcessingEffects.let { effectsIds ->
            getSpeedEffectsByIds(context, effectsIds)
        }

    /**
     * Map order is kept, so the result begins with elf (303) and then runs 301, 302, 304 onward,
     * skipping ids the license lacks.
     */
    @JvmStatic
    fun takeAvailableEqualizerEffects(context: Context): List<VideoEffectProvider<EqualizerEffect>> =
        FenriroLicenseManager.getLicense().postProcessingEffects.let { effectsIds ->
            getEqualizerEffectsByIds(context, effectsIds)
        }

    /**
     * No license check is made: all ten entries of transitionEffects are returned every time. Each
     * provider receives the same duration derived from TRANSITION_DURATION_MS through
     * CoreTimeUtils.milli2sec.
     */
    fun takeAvailableTransitionEffects(context: Context): List<TransitionEffectProvider<EffectDrawable>> =
        transitionEffects.values.map {
            // A new provider is created on every call, so callers do not share provider instances
            // between calls.
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                it
            )
        }

    /**
     * The license ids drive the selection, and ids not present in visualEffects are ignored
     * silently.
     */
    private fun getVisualEffectsByIds(
        context: Context,
        effectsIds: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> {
        // filterKeys keeps the map's insertion order, so the output is ordered by catalogue
        // position, not by the order of ids in the set.
        return visualEffects.filterKeys { effectsIds.contains(it) }
            .values
            .map { FxEffectProvider(context, it) }
    }

    /**
     * Only ids 201 and 202 can match, so the result has at most two providers.
     */
    private fun getSpeedEffectsByIds(
        context: Context,
        effectsIds: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> =
        timeEffects.filterKeys { effectsIds.contains(it) }
            .values
            .sortedByDescending { it.resourceIdentifier }
            .map { SpeedEffectProvider(context, it) }

    /**
     * An empty license set yields an empty list; each matching entry gets its own
     * EqualizerEffectProvider.
     */
    private fun getEqualizerEffectsByIds(
        context: Context,
        effectsIds: Set<Long>
    ): List<VideoEffectProvider<EqualizerEffect>> =
        equalizerEffects.filterKeys { effectsIds.contains(it) }
            .values
            .map { EqualizerEffectProvider(context, it) }

    /**
     * Builds a new list of 27 entries on each call: the ten catalogued transitions followed by 17
     * autocut-only ones. The autocut-only entries use camelCase identifiers and have no numeric
     * id, so the class and id lookups above cannot find them.
     */
    private fun allAutoCutTransitions() = listOf(
        VideoEffect(WhipUpTransitionDrawable::class.java, "whip_up"),
        VideoEffect(WhipDownTransitionDrawable::class.java, "whip_down"),
        VideoEffect(WhipLeftTransitionDrawable::class.java, "whip_left"),
        VideoEffect(WhipRightTransitionDrawable::class.java, "whip_right"),
        VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
        VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
        VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
        VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
        VideoEffect(SpinTransitionDrawable::class.java, "spin"),
        VideoEffect(FadeTransitionDrawable::class.java, "fade"),
        VideoEffect(AutoCutBlinkTransitionDrawable::class.java, "blink"),
        VideoEffect(AutoCutStretching2TransitionDrawable::class.java, "stretching2"),
        VideoEffect(AutoCutInfinityPlusTransitionDrawable::class.java, "infinityPlus"),
        VideoEffect(AutoCutInfinityMinusTransitionDrawable::class.java, "infinityMinus"),
        VideoEffect(AutoCutRetractionPlusTransitionDrawable::class.java, "retractionPlus"),
        VideoEffect(AutoCutRetractionMinusTransitionDrawable::class.java, "retractionMinus"),
        VideoEffect(AutoCutStretchLeftTransitionDrawable::class.java, "stretchLeft"),
        VideoEffect(AutoCutStretchRightTransitionDrawable::class.java, "stretchRight"),
        VideoEffect(AutoCutRotationPlusTransitionDrawable::class.java, "rotationPlus"),
        VideoEffect(AutoCutRotationMinusTransitionDrawable::class.java, "rotationMinus"),
        VideoEffect(AutoCutScrollMirroredDownTransitionDrawable::class.java, "scrollMirroredDown"),
        VideoEffect(AutoCutScrollMirroredUpTransitionDrawable::class.java, "scrollMirroredUp"),
        VideoEffect(AutoCutScrollMirroredRightTransitionDrawable::class.java, "scrollMirroredRight"),
        VideoEffect(AutoCutScrollMirroredLeftTransitionDrawable::class.java, "scrollMirroredLeft"),
        VideoEffect(AutoCutFadingFromWhiteTransitionDrawable::class.java, "fadingFromWhite"),
        VideoEffect(AutoCutFromDarkTransitionDrawable::class.java, "fromDark"),
        VideoEffect(AutoCutIntoDarkTransitionDrawable::class.java, "intoDark")
    )

    /**
     * Builds a new list of 43 entries on each call. The first 25 repeat visualEffects ids 101–127;
     * ids 128–131 are not included. The 18 autocut-only entries that follow exist only here, so
     * createFxEffect cannot build them by identifier.
     */
    private fun allAutoCutEffects() =
        listOf(
            VideoEffect(AcidDrawable::class.java, "acid_whip"),
            VideoEffect(CathodeDrawable::class.java, "cathode"),
            VideoEffect(FlashDrawable::class.java, "flash"),
            VideoEffect(GlitchDrawable::class.java, "glitch"),
            VideoEffect(Glitch2Drawable::class.java, "glitch2"),
            VideoEffect(Glitch3Drawable::class.java, "glitch3"),
            VideoEffect(HeatMapDrawable::class.java, "heat_map"),
            VideoEffect(DSLRKaleidoscopeDrawable::class.java, "dslr_kaleidoscope"),
            VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
            VideoEffect(LumiereDrawable::class.java, "lumiere"),
            VideoEffect(PixelDynamicDrawable::class.java, "pixel_dynamic"),
            VideoEffect(PixelStaticDrawable::class.java, "pixel_static"),
            VideoEffect(PolaroidDrawable::class.java, "polaroid"),
            VideoEffect(RaveDrawable::class.java, "rave"),
            VideoEffect(SoulDrawable::class.java, "soul"),
            VideoEffect(StarsDrawable::class.java, "stars"),
            VideoEffect(Transition1Drawable::class.java, "transition1"),
            VideoEffect(Transition4Drawable::class.java, "transition4"),
            VideoEffect(TVFoamDrawable::class.java, "tv_foam"),
            VideoEffect(DVCamDrawable::class.java, "dv_cam"),
            VideoEffect(VHSDrawable::class.java, "vhs"),
            VideoEffect(VHS2Drawable::class.java, "vhs2"),
            VideoEffect(ZoomDrawable::class.java, "zoom"),
            VideoEffect(Zoom2Drawable::class.java, "zoom2"),
            VideoEffect(TwitchDrawable::class.java, "twitch"),
            // autocut effects
            VideoEffect(AutoCutElectricalDiagramDrawable::class.java, "electricalDiagram"),
            VideoEffect(AutoCutFrames2Drawable::class.java, "frames2"),
            VideoEffect(AutoCutFrames3Drawable::class.java, "frames3"),
            VideoEffect(AutoCutFrames4Drawable::class.java, "frames4"),
            VideoEffect(AutoCutFrames6Drawable::class.java, "frames6"),
            VideoEffect(AutoCutFrames9Drawable::class.java, "frames9"),
            VideoEffect(AutoCutThreeFrameWBDrawable::class.java, "threeFrameWB"),
            VideoEffect(AutoCutThreeLayerMirrorDrawable::class.java, "threeLayerMirror"),
            VideoEffect(AutoCutPendulumDrawable::class.java, "pendulum"),
            VideoEffect(AutoCutRevers2Drawable::class.java, "revers2"),
            VideoEffect(AutoCutColoringDrawable::class.java, "coloring"),
            VideoEffect(AutoCutFromDark4Drawable::class.java, "fromDark4"),
            VideoEffect(AutoCutGreySpin4Drawable::class.java, "greySpin4"),
            VideoEffect(AutoCutRandomMonochromeDrawable::class.java, "randomMonochrome"),
            VideoEffect(AutoCutFirefliesDrawable::class.java, "fireflies"),
            VideoEffect(AutoCutBlackWhiteFlashDrawable::class.java, "blackWhiteFlash"),
            VideoEffect(AutoCutFilmDrawable::class.java, "film"),
            VideoEffect(AutoCutMirrorDrawable::class.java, "mirror")
        )

    /**
     * Delegates.notNull throws IllegalStateException if the property is read before it is
     * assigned. Because this is a singleton, one assignment serves every later createGifEffect
     * call until it is reassigned.
     */
    var gifDecoderProvider: GifDecoderProvider by Delegates.notNull()
}
