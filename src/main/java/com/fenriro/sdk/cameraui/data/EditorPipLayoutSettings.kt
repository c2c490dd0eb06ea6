/*
 * Describes picture-in-picture layouts for the editor. Each layout places two sources in an output
 * frame: the camera (CAMERA) and a second video (EXTRA). A layout keeps mutable toggles, changes
 * them in place through handleAction and lists the actions it can still offer in availableActions.
 * Reading composition builds new PiPParamsSource entries. Their fitSizeFrame lambdas take the
 * frame size and the source size and return a clip rectangle plus an optional PathShape mask,
 * reading the toggles only when invoked. Offsets given in screen pixels are converted to frame
 * pixels by scaleInSize at the bottom.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.PiPParamsSource
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * Base type of the four layouts. It only carries the icon and label resources; the equals and
 * hashCode overrides below compare nothing else.
 */
sealed class EditorPipLayoutSettings(
    override val iconRes: Int,
    override val stringRes: Int,
) : PipLayoutSettings {

    /**
     * Splits the frame into an upper and a lower half, putting the camera in one half and the
     * extra video in the other.
     */
    class TopBottom(
        isCameraAlignTop: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList()
    ) : EditorPipLayoutSettings(
        iconRes = R.drawable.ic_pip_layout_top_bottom,
        stringRes = R.string.pip_mode_top_bottom
    ) {

        /**
         * Full action menu for this layout, before the applied rect action and the excluded
         * actions are subtracted in availableActions.
         */
        private val allAvailableActions = setOf(
            EditorPipLayoutAction.SwitchVertical,
            EditorPipLayoutAction.Original,
            EditorPipLayoutAction.Centered
        )
        /**
         * When true, the camera takes the lower half and the extra video the upper half. It starts
         * false when isCameraAlignTop is true.
         */
        private var isSwitchApplied = !isCameraAlignTop
        /**
         * Holds the last non-switch action passed to handleAction. Only a Centered value turns on
         * centre-crop for the extra video; any other value gives a letterboxed fit.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        /**
         * Set difference: the applied rect action is hidden, so Original and Centered swap in the
         * menu after each choice. SwitchVertical never reaches appliedRectAction, so it stays
         * listed unless it is excluded.
         */
        override val availableActions: Set<PipLayoutAction>
            get() = allAvailableActions - appliedRectAction - excludeActions

        /**
         * Both lambdas read isSwitchApplied when they run, not when composition is read, so the
         * camera and the extra video always get opposite halves. The camera is always
         * centre-cropped.
         */
        override val composition: PiPParamsComposition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        type = PiPParamsSourceType.CAMERA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            calculateDrawParams(dstFrame, srcFrame, centerCrop = true, alignBottom = isSwitchApplied)
                        }
                    ),
                    PiPParamsSource(
                        type = PiPParamsSourceType.EXTRA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            val centerCrop = appliedRectAction is EditorPipLayoutAction.Centered
                            val alignBottom = !isSwitchApplied
                            calculateDrawParams(dstFrame, srcFrame, centerCrop, alignBottom)
                        }
                    )
                )
            )

        /**
         * Scales the source into a half-height, full-width slot. It returns the on-frame rectangle
         * and a mask that trims the overflow back to the slot size.
         */
        private fun calculateDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
            centerCrop: Boolean,
            alignBottom: Boolean
        ): PiPParamsSourceDrawData {
            // The slot is the full frame width and half the frame height.
            val height = imageFrameSize.height / 2f
            val width = imageFrameSize.width.toFloat()

            // Crop by width or height to preserve aspect ratio
            val drawWidth: Float
            val drawHeight: Float

            // Which side to fit is chosen from the source orientation alone and is not compared
            // with the slot aspect. A landscape source with crop, or a portrait source without
            // crop, fits the slot height; the other cases fit the slot width.
            if (playbackVideoSize.width >= playbackVideoSize.height && centerCrop ||
                playbackVideoSize.width < playbackVideoSize.height && !centerCrop
            ) {
                // Fit the height of dst rect
                drawHeight = height
                // Example: a 1080x1920 frame gives a 1080x960 slot. A 1920x1080 source with crop
                // draws 1706.67x960.
                drawWidth = height / playbackVideoSize.height * playbackVideoSize.width
            } else {
                // Fit the width of dst rect
                drawHeight = width / playbackVideoSize.width * playbackVideoSize.height
                drawWidth = width
            }

            val rect = RectF(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ drawWidth,
                /* bottom = */ drawHeight
            )
            // Centres the drawing on the slot. In the 1706.67 example dx is (1080-1706.67)/2 =
            // -313.33, so the overflow hangs past both sides. The extra slot height term, scaled
            // by alignBottom.intValue(), selects the half.
            rect.offset(
                /* dx = */ (width - drawWidth) / 2,
                /* dy = */ (height - drawHeight) / 2 + height * alignBottom.intValue()
            )
            // roundOut rounds outward, so the integer clip rectangle still covers the fractional
            // drawing.
            val clipRect = Rect().also(rect::roundOut)

            val path = Path()
            // The mask is in the drawing's own coordinates (drawWidth x drawHeight). It is a
            // slot-sized window centred on any overflow. In the example l = 313.33 and r =
            // 1393.33, so only the middle 1080 pixels stay visible.
            val l = (drawWidth - width).coerceAtLeast(0f) / 2
            val t = (drawHeight - height).coerceAtLeast(0f) / 2
            val r = l + width
            val b = t + height
            path.addRect(l, t, r, b, Path.Direction.CW)
            val shape = PathShape(path, drawWidth, drawHeight)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Mutates this instance and returns it, so callers keep the same object. SwitchVertical
         * toggles the halves; any other action, including ones outside allAvailableActions, is
         * stored as the rect action.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }
            return this
        }
    }

    /**
     * Splits the frame into a left and a right half, putting the camera in one half and the extra
     * video in the other.
     */
    class LeftRight(
        isCameraAlignLeft: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList()
    ) : EditorPipLayoutSettings(
        iconRes = R.drawable.ic_pip_layout_left_right,
        stringRes = R.string.pip_mode_left_right
    ) {

        private val allAvailableActions = setOf(
            EditorPipLayoutAction.SwitchHorizontal,
            EditorPipLayoutAction.Original,
            EditorPipLayoutAction.Centered
        )
        /**
         * When true, the camera takes the right half and the extra video the left half.
         */
        private var isSwitchApplied = !isCameraAlignLeft
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        override val availableActions: Set<PipLayoutAction>
            get() = allAvailableActions - appliedRectAction - excludeActions

        /**
         * As in TopBottom, the two sources receive opposite alignRight values, both read at draw
         * time, and the camera is always centre-cropped.
         */
        override val composition: PiPParamsComposition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        PiPParamsSourceType.CAMERA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            calculateDrawParams(
                                dstFrame,
                                srcFrame,
                                centerCrop = true,
                                alignRight = isSwitchApplied
                            )
                        }
                    ),
                    PiPParamsSource(
                        PiPParamsSourceType.EXTRA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            val centerCrop = appliedRectAction is EditorPipLayoutAction.Centered
                            calculateDrawParams(dstFrame, srcFrame, centerCrop, !isSwitchApplied)
                        }
                    )
                )
            )

        private fun calculateDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
            centerCrop: Boolean,
            alignRight: Boolean
        ): PiPParamsSourceDrawData {
            // height is the full frame height as an Int. Below it is only used to centre the
            // drawing vertically.
            val height = imageFrameSize.height
            val width = imageFrameSize.width / 2f

            val rectWidth = width
            // (W/2)/W*H equals H/2, so the fitting box is the whole frame scaled by one half and
            // keeps the frame's aspect ratio. For a 1080x1920 frame the box is 540x960.
            val rectHeight = rectWidth / imageFrameSize.width * imageFrameSize.height

            // Crop by width or height to preserve aspect ratio
            val drawWidth: Float
            val drawHeight: Float

            // Same orientation-and-crop rule as TopBottom, applied to the 540x960 box. A 1920x1080
            // source with crop draws 1706.67x960.
            if (playbackVideoSize.width >= playbackVideoSize.height && centerCrop ||
                playbackVideoSize.width < playbackVideoSize.height && !centerCrop
            ) {
                // Fit the height of dst rect
                drawHeight = rectHeight
                drawWidth = rectHeight / playbackVideoSize.height * playbackVideoSize.width
            } else {
                // Fit the width of dst rect
                drawHeight = rectWidth / playbackVideoSize.width * playbackVideoSize.height
                drawWidth = rectWidth
            }

            val rect = RectF(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ drawWidth,
                /* bottom = */ drawHeight
            )
            // The horizontal shift adds the half width, scaled by alignRight.intValue(), to the
            // centring term (540-1706.67)/2 = -583.33. The vertical term (1920-960)/2 = 480
            // centres the box in the full height.
            rect.offset(
                /* dx = */ width * alignRight.intValue() + (width - drawWidth) / 2,
                /* dy = */ (height - drawHeight) / 2f
            )
            val clipRect = Rect().also(rect::roundOut)

            val path = Path()
            // The mask keeps a width x rectHeight window centred on the overflow: l = 583.33 and r
            // = 1123.33 in the example, so 540x960 stays visible.
            val l = (drawWidth - width).coerceAtLeast(0f) / 2
            val t = (drawHeight - rectHeight).coerceAtLeast(0f) / 2
            val r = l + width
            val b = t + rectHeight
            path.addRect(l, t, r, b, Path.Direction.CW)
            val shape = PathShape(path, drawWidth, drawHeight)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Same in-place rule as TopBottom, except that SwitchHorizontal is the action that toggles
         * the sides.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchHorizontal) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }
            return this
        }
    }

    /**
     * Shows the camera as a small rounded or square window centred horizontally near the top or
     * bottom edge, and stacks the extra video in the remaining height. Offsets and the corner
     * radius come from dimension resources in screen pixels unless they are passed in.
     */
    class Floating(
        context: Context,
        private val physicalScreenSize: Size,
        isCameraAlignTop: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
        private val topOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_top_offset),
        private val bottomOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_bottom_offset),
        private val centerOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_center_offset),
        private val cameraVideoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_floating_camera_radius),
    ) : EditorPipLayoutSettings(
        iconRes = R.drawable.ic_pip_layout_floating,
        stringRes = R.string.pip_mode_floating
    ) {

        companion object {
            /**
             * The camera window is as wide as this fraction of the frame width, and its
             * frame-space height is also taken to be that width.
             */
            private const val MAIN_VIDEO_WIDTH_PERCENT = 0.5f
        }

        /**
         * SwitchVertical moves the camera window; Square and Round pick its corner style.
         */
        private val allAvailableActions = setOf(
            EditorPipLayoutAction.SwitchVertical,
            EditorPipLayoutAction.Square,
            EditorPipLayoutAction.Round
        )
        /**
         * When true, the camera window sits at the bottom offset and the extra video sits above
         * it.
         */
        private var isSwitchApplied = !isCameraAlignTop
        /**
         * Starts as Round, so Round is hidden from availableActions until Square is chosen.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round

        override val availableActions: Set<PipLayoutAction>
            get() = allAvailableActions - appliedRectAction - excludeActions

        override val composition: PiPParamsComposition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        PiPParamsSourceType.CAMERA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            calculateCameraVideoDrawParams(dstFrame, srcFrame)
                        }
                    ),
                    PiPParamsSource(
                        PiPParamsSourceType.EXTRA,
                        fitSizeFrame = { dstFrame, srcFrame ->
                            calculatePlaybackVideoDrawParams(dstFrame, srcFrame)
                        }
                    )
                )
            )

        /**
         * Computes the camera window. Its clip rectangle is vertically centred inside a square of
         * side videoWidth that begins at the chosen top edge.
         */
        private fun calculateCameraVideoDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            // Calculate camera padding top, bottom, and corner radius for draw on current frame.
            val topOffset = physicalScreenSize.scaleInSize(PointF(0f, topOffsetPx), imageFrameSize).y
            // scaleInSize applies one factor to both axes. For example, a 1080x2400 screen and a
            // 1080x1920 frame give 0.8, so a 100 px offset becomes 80.
            val bottomOffset = physicalScreenSize.scaleInSize(PointF(0f, bottomOffsetPx), imageFrameSize).y
            var radius = physicalScreenSize
                .scaleInSize(PointF(cameraVideoRadiusPx, cameraVideoRadiusPx), imageFrameSize).x

            // Example: a 1080-wide frame gives a 540-wide window.
            val videoWidth = imageFrameSize.width * MAIN_VIDEO_WIDTH_PERCENT
            // The height follows the source aspect: a 1920x1080 source gives 540/1920*1080 =
            // 303.75.
            val videoHeight = videoWidth / playbackVideoSize.width * playbackVideoSize.height
            // At the bottom, the square slot ends bottomOffset above the frame edge. videoWidth
            // serves as the slot height here, not videoHeight.
            val top = if (isSwitchApplied) {
                imageFrameSize.height - bottomOffset - videoWidth
            } else {
                topOffset
            }
            val left = (imageFrameSize.width - videoWidth) / 2

            // Round swaps the scaled dimension radius for the full window width; Square keeps the
            // scaled dimension value.
            if (appliedRectAction == EditorPipLayoutAction.Round) {
                radius = videoWidth
            }

            val videoRect = RectF(
                /* left = */ left,
                /* top = */ top,
                /* right = */ left + videoWidth,
                /* bottom = */ top + videoHeight
            )
            // Half the gap between width and height. For 540x303.75 it is 118.125, which moves the
            // rectangle down so its centre lands at top + 270, the middle of the 540 square.
            val firstCorrection = videoRect.width() / 2 - videoRect.height() / 2
            videoRect.offset(/* dx = */ 0f, /* dy = */ firstCorrection)

            val path = Path()
            path.moveTo(videoWidth, videoHeight)
            path.addRoundRect(0f, videoHeight + firstCorrection,
                videoWidth, videoHeight + firstCorrection - videoWidth, radius, radius, Path.Direction.CW)

            // The shape is sized to the window's width and source-aspect height, matching the clip
            // rectangle before rounding.
            val shape = PathShape(path, videoWidth, videoHeight)
            val clipRect = Rect().also(videoRect::roundOut)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Places the extra video next to the camera window with no mask. It rebuilds the same
         * offsets and camera width used by calculateCameraVideoDrawParams so that the two never
         * overlap.
         */
        private fun calculatePlaybackVideoDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            val cameraVideoWidth = imageFrameSize.width * MAIN_VIDEO_WIDTH_PERCENT

            // Calculate camera padding top, center and bottom for draw on current frame.
            val topOffset = physicalScreenSize.scaleInSize(PointF(0f, topOffsetPx), imageFrameSize).y
            val centerOffset = physicalScreenSize.scaleInSize(PointF(0f, centerOffsetPx), imageFrameSize).y
            val bottomOffset = physicalScreenSize.scaleInSize(PointF(0f, bottomOffsetPx), imageFrameSize).y
            // A landscape source spans the full frame width. A portrait source takes whatever
            // height is left: with a 1920 frame, a 540 camera window and scaled offsets of 100,
            // 100 and 50, that is 1920-540-100-100-50 = 1130.
            var playbackVideoHeight = if (playbackVideoSize.width >= playbackVideoSize.height) {
                imageFrameSize.width.toFloat() / playbackVideoSize.width * playbackVideoSize.height
            } else {
                // otherwise, autofit playback video height between camera window and padding.
                imageFrameSize.height - cameraVideoWidth - topOffset - bottomOffset - centerOffset
            }
            // When switched, the video ends centerOffset above the camera window, which sits at
            // the bottom. Otherwise it starts centerOffset below the camera window, at 100+540+50
            // = 690 in the example.
            val top = if (isSwitchApplied) {
                imageFrameSize.height - bottomOffset - centerOffset - cameraVideoWidth - playbackVideoHeight
            } else {
                topOffset + cameraVideoWidth + centerOffset
            }
            // Landscape sources fill the width. Portrait sources are centred horizontally at their
            // aspect width: 1130/1920*1080 = 635.6 wide, with left = 222.2.
            val videoRect = if (playbackVideoSize.width >= playbackVideoSize.height) {
                RectF(
                    /* left = */ 0f,
                    /* top = */ top,
                    /* right = */ imageFrameSize.width.toFloat(),
                    /* bottom = */ top + playbackVideoHeight
                )
            } else {
                val videoWidth = playbackVideoHeight / playbackVideoSize.height * playbackVideoSize.width
                val left = (imageFrameSize.width - videoWidth) / 2
                RectF(
                    /* left = */ left,
                    /* top = */ top,
                    /* right = */ left + videoWidth,
                    /* bottom = */ top + playbackVideoHeight
                )
            }

            val clipRect = Rect().also(videoRect::roundOut)
            // A null shape leaves the source unmasked, clipped only by the rectangle.
            return PiPParamsSourceDrawData(clipRect, null)
        }

        /**
         * Same in-place rule as TopBottom. Square, Round or any other non-switch action becomes
         * the rect action.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }
            return this
        }
    }

    /**
     * Draws one source full-frame and the other as a small round or square window at the top-start
     * corner of the visible screen area. isCameraMain decides which source starts full-frame.
     */
    class React(
        context: Context,
        isCameraMain: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
        private val physicalScreenSize: Size,
        private val topOffsetPx: Float = context.resources.getDimension(R.dimen.pip_react_top_offset),
        private val startOffsetPx: Float = context.resources.getDimension(R.dimen.pip_react_start_offset),
        private val videoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_react_video_radius),
    ) : EditorPipLayoutSettings(
        iconRes = R.drawable.ic_pip_layout_react,
        stringRes = R.string.pip_mode_react
    ) {

        companion object {
            /**
             * The circle's diameter as a fraction of the frame width.
             */
            private const val PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT = 0.4f
            /**
             * For the square window, this width fraction and the height fraction below define the
             * largest box the window may fill.
             */
            private const val PLAYBACK_VIDEO_MAX_WIDTH_PERCENT = 0.4f
            private const val PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT = 0.3f
        }

        private val allAvailableActions = setOf(
            EditorPipLayoutAction.SwitchVertical,
            EditorPipLayoutAction.Square,
            EditorPipLayoutAction.Round,
            EditorPipLayoutAction.Centered,
            EditorPipLayoutAction.Original
        )
        /**
         * When true, the extra video is full-frame and the camera is windowed.
         */
        private var isSwitchApplied = !isCameraMain
        /**
         * Chooses the window shape and starts as Round. Only Round and Square are drawn; the
         * windowed lambda throws for any other value.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round
        /**
         * Chooses how the full-frame source is scaled: Centered or Original.
         */
        private var appliedScaleAction: PipLayoutAction = EditorPipLayoutAction.Centered

        /**
         * Subtracts both applied choices, so in each pair (Round/Square, Centered/Original) only
         * the option not in use is offered.
         */
        override val availableActions: Set<PipLayoutAction>
            get() = allAvailableActions - appliedRectAction - appliedScaleAction - excludeActions

        override val composition: PiPParamsComposition
            get() {
                // The switch is read when composition is read, so a composition built before a
                // toggle keeps its source roles. The shape and scale choices are still read at
                // draw time inside the lambdas.
                val (mainVideoType, windowedVideoType) = when (isSwitchApplied) {
                    true -> PiPParamsSourceType.EXTRA to PiPParamsSourceType.CAMERA
                    else -> PiPParamsSourceType.CAMERA to PiPParamsSourceType.EXTRA
                }
                return PiPParamsComposition(
                    listOf(
                        PiPParamsSource(
                            mainVideoType,
                            fitSizeFrame = { dstFrame, srcFrame ->
                                // The main video is drawn over the whole frame, centered.
                                calculateFullScreenSourceDrawParams(dstFrame, srcFrame)
                            }
                        ),
                        PiPParamsSource(
                            windowedVideoType,
                            fitSizeFrame = { dstFrame, srcFrame ->
                                // The size of a frame depends on the applied shape and the video orientation.
                                // It is located in the corner of the frame, to check the alignment,
                                // you need to take into account the type of screen that is depicted during the rendering process.
                                // Therefore, the ratio of the screen sizes is used.
                                calculateWindowedDrawParams(dstFrame, srcFrame)
                            }
                        )
                    )
                )
            }

        /**
         * Fits the full-frame source with the same orientation rule as the split layouts, using
         * the whole frame as the box and appliedScaleAction in place of the crop flag.
         */
        private fun calculateFullScreenSourceDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            val height = imageFrameSize.height.toFloat()
            val width = imageFrameSize.width.toFloat()

            // Crop by width or height to preserve aspect ratio
            val drawWidth: Float
            val drawHeight: Float

            // Centered with a landscape source, or Original with a portrait source, fits the frame
            // height. Example: a 1920x1080 source in a 1080x1920 frame with Centered draws
            // 3413.33x1920, centred at dx = -1166.67.
            if (playbackVideoSize.width >= playbackVideoSize.height && appliedScaleAction is EditorPipLayoutAction.Centered ||
                playbackVideoSize.width < playbackVideoSize.height && appliedScaleAction is EditorPipLayoutAction.Original
            ) {
                // Fit the height of dst rect
                drawHeight = height
                drawWidth = height / playbackVideoSize.height * playbackVideoSize.width
            } else {
                // Fit the width of dst rect
                drawHeight = width / playbackVideoSize.width * playbackVideoSize.height
                drawWidth = width
            }

            val rect = RectF(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ drawWidth,
                /* bottom = */ drawHeight
            )
            rect.offset(
                /* dx = */ (width - drawWidth) / 2,
                /* dy = */ (height - drawHeight) / 2
            )
            val clipRect = Rect().also(rect::roundOut)

            val path = Path()
            // A mask the size of the frame, centred on the overflow, so only the frame area of an
            // over-wide drawing stays.
            val l = (drawWidth - width).coerceAtLeast(0f) / 2
            val t = (drawHeight - height).coerceAtLeast(0f) / 2
            val r = l + width
            val b = t + height
            path.addRect(l, t, r, b, Path.Direction.CW)
            val shape = PathShape(path, drawWidth, drawHeight)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Chooses the window geometry from appliedRectAction. handleAction stores any action that
         * is not SwitchVertical, Centered or Original, and such a value reaches the else branch.
         */
        private fun calculateWindowedDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            return when (appliedRectAction) {
                EditorPipLayoutAction.Round -> {
                    calculateWindowedCircleDrawParams(imageFrameSize, playbackVideoSize)
                }

                EditorPipLayoutAction.Square -> {
                    calculateWindowedSquareDrawParams(imageFrameSize, playbackVideoSize)
                }

                else -> {
                    throw IllegalArgumentException("Not supported mode")
                }
            }
        }

        /**
         * Computes the circular window. The shorter side of the drawing equals the circle diameter
         * and the longer side overflows, then it is masked to a circle.
         */
        private fun calculateWindowedCircleDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            // The size of a circle is calculated by the width of the frame.
            // The ratio is fixed, and the size is taken as 40 percent of the width.
            var videoWidth = imageFrameSize.width * PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT
            // For landscape sources, also() returns the original width as the height and then
            // widens videoWidth by the aspect ratio. Example: with W = 1080 the height is 432 and
            // the width becomes 432/1080*1920 = 768 for a 1920x1080 source.
            var videoHeight = if (playbackVideoSize.width >= playbackVideoSize.height) {
                videoWidth.also {
                    videoWidth = videoWidth / playbackVideoSize.height * playbackVideoSize.width
                }
            } else {
                videoWidth / playbackVideoSize.width * playbackVideoSize.height
            }

            // Only one correction is non-zero, namely the one on the longer axis. For 768x432 it
            // is (768-432)/2 = 168.
            var firstCorrection = 0f
            var secondCorrection = 0f
            // This block of code is responsible for centering the shape. When needed, adding this offset.
            // This offset will grow greater depending on the aspect ratio difference between the input video and the drawn shape.
            if (videoWidth >= videoHeight) {
                firstCorrection = videoWidth / 2 - videoHeight / 2
            } else {
                secondCorrection = videoHeight / 2 - videoWidth / 2
            }

            val videoRect = RectF(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ videoWidth,
                /* bottom = */ videoHeight
            )
            // Calculate physical padding top and start for draw on current frame.
            val padding = physicalScreenSize
                .scaleInSize(PointF(startOffsetPx, topOffsetPx), imageFrameSize)
            // Width of the screen area when the screen is fitted to the frame height. A 1920-high
            // frame and a 1080x2400 screen give 864.
            val viewWidth = imageFrameSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width
            // That area is centred in the frame, so its left edge is 540-432 = 108 in the example,
            // plus the scaled start offset.
            val startPadding = imageFrameSize.width / 2f - viewWidth / 2 + padding.x
            // Subtracting the corrections places the circle, not the overflowing drawing, at the
            // padded corner.
            videoRect.offset(
                /* dx = */ startPadding - firstCorrection,
                /* dy = */ padding.y - secondCorrection
            )

            val path = Path()
            // The mask is the square of side min(width, height) centred in the drawing, here
            // 168..600 by 0..432. Its corner radius is the full videoHeight.
            path.addRoundRect(firstCorrection, secondCorrection,
                videoWidth - firstCorrection, videoHeight - secondCorrection, videoHeight, videoHeight, Path.Direction.CW)
            val clipRect = Rect().also(videoRect::roundOut)
            val shape = PathShape(path, videoWidth, videoHeight)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Computes the rounded-rectangle window. It fits the source aspect inside a box of 40% of
         * the frame width by 30% of the frame height.
         */
        private fun calculateWindowedSquareDrawParams(
            imageFrameSize: Size,
            playbackVideoSize: Size,
        ): PiPParamsSourceDrawData {
            val videoRadiusOnCurrentFrame = physicalScreenSize
                .scaleInSize(PointF(videoRadiusPx, videoRadiusPx), imageFrameSize)
            // Find fixed aspect ratio, take 40% of the width, but no more than 30% for the height.
            var videoWidth = imageFrameSize.width * PLAYBACK_VIDEO_MAX_WIDTH_PERCENT
            var videoHeight = imageFrameSize.height * PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT
            // For a 1080x1920 frame the box is 432x576, a ratio of 0.75.
            val videoRatio = videoWidth / videoHeight
            // Checking that if the video ratio is larger than the frame ratio, then adjust the height accordingly.
            // If it is smaller, then the width.
            val radius = if (playbackVideoSize.width.toDouble() / playbackVideoSize.height >= videoRatio) {
                // A source wider than the box keeps the box width: 1920x1080 gives a height of
                // 243. A narrower source keeps the box height: 1080x1920 gives 576*0.5625 = 324
                // wide. scaleInSize uses one factor for both axes, so either radius component
                // gives the same value.
                videoHeight = videoWidth / playbackVideoSize.width * playbackVideoSize.height
                videoRadiusOnCurrentFrame.x
            } else {
                videoWidth = videoHeight / playbackVideoSize.height * playbackVideoSize.width
                videoRadiusOnCurrentFrame.y
            }
            val videoRect = RectF(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ videoWidth,
                /* bottom = */ videoHeight
            )
            // The start offset is measured on the visible screen area, whose aspect ratio differs from the frame.
            val padding = physicalScreenSize
                .scaleInSize(PointF(startOffsetPx, topOffsetPx), imageFrameSize)
            val viewWidth = imageFrameSize.height.toFloat() /
                    physicalScreenSize.height * physicalScreenSize.width
            // Same corner placement as the circle, with no correction, because the mask covers the
            // whole drawing.
            val startPadding = imageFrameSize.width / 2f - viewWidth / 2 + padding.x
            videoRect.offset(
                /* dx = */ startPadding,
                /* dy = */ padding.y
            )

            val path = Path()
            path.addRoundRect(0f, 0f, videoWidth, videoHeight, radius, radius, Path.Direction.CW)
            val shape = PathShape(path, videoWidth, videoHeight)
            val clipRect = Rect().also(videoRect::roundOut)

            return PiPParamsSourceDrawData(clipRect, shape)
        }

        /**
         * Mutates and returns this. Centered and Original set the full-frame scale; every other
         * action except SwitchVertical replaces the window shape.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            when {
                action == EditorPipLayoutAction.SwitchVertical -> {
                    isSwitchApplied = !isSwitchApplied
                }

                action == EditorPipLayoutAction.Centered -> {
                    appliedScaleAction = EditorPipLayoutAction.Centered
                }

                action == EditorPipLayoutAction.Original -> {
                    appliedScaleAction = EditorPipLayoutAction.Original
                }

                else -> {
                    appliedRectAction = action
                }
            }
            return this
        }
    }

    /**
     * Only the resource ids are compared, so two instances of one layout with different toggles or
     * offsets are equal, and layouts differ only by their icon and label.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditorPipLayoutSettings) return false

        if (iconRes != other.iconRes) return false
        if (stringRes != other.stringRes) return false

        // there isn't any other fields in current sealed class that are needs to be compared
        return true
    }

    /**
     * Combines the same two ids used by equals, so equal instances get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + stringRes
        // there isn't any other fields in current sealed class that are needs to be compared
        return result
    }
}

/**
 * Maps a point in screen pixels onto a frame of [frameSize] that fills this screen, cropped where
 * it overflows: both axes take the smaller of the two size ratios.
 */
private fun Size.scaleInSize(point: PointF, frameSize: Size): PointF {
    // Both axes share the smaller of the two frame-to-screen ratios, so the offsets keep their
    // proportions. Example: a 1080x2400 screen into a 1080x1920 frame gives min(1.0, 0.8) = 0.8.
    val scale = minOf(frameSize.width.toFloat() / width, frameSize.height.toFloat() / height)
    return PointF(point.x * scale, point.y * scale)
}
