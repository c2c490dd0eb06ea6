package com.fenriro.sdk.effects.ve.visual.frames2

import android.util.Size
import com.fenriro.sdk.effects.ve.visual.FramesRender

/**
 * Frames 2: the frame holds 2 copies one above the other of the picture, each squeezed into its
 * cell, with black gaps of 2% of the width between them.
 */
class Frames2Render(drawSize: Size) : FramesRender(drawSize, columns = 1, rows = 2)
