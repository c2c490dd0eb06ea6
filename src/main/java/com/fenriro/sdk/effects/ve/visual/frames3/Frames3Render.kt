package com.fenriro.sdk.effects.ve.visual.frames3

import android.util.Size
import com.fenriro.sdk.effects.ve.visual.FramesRender

/**
 * Frames 3: the frame holds 3 copies one above the other of the picture, each squeezed into its
 * cell, with black gaps of 2% of the width between them.
 */
class Frames3Render(drawSize: Size) : FramesRender(drawSize, columns = 1, rows = 3)
